package app.core

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import app.metadata.RecordStatistic

/** One statistic of a record: its label and its count. */
@Composable
fun RecordItemCard(stat: RecordStatistic) {
    Text("${stat.label} ${stat.text}", style = MaterialTheme.typography.labelMedium)
}

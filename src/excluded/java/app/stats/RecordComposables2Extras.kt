package app.stats

import A5.FlowContentLambda
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.unit.dp
import com.dalvalor.indexrecord.data.model.RecordContent

// RecordPreview and combineElements stood in RecordComposables2; the row of record facts they
// draw (FlowContentLambda) and the obfuscated elements they combine are not in the build.
object RecordComposables2Extras {
    @OptIn(ExperimentalLayoutApi::class)
    @Composable
    fun RecordPreview(
        record: RecordContent,
    ) {
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            FlowContentLambda(1, record)(this, currentComposer, 0)
        }
    }

    /**
     * Elements identical to i7.o_2.b are dropped. An i7.a_2 is flattened one level by adding its c
     * entries. If nothing remains, i7.o_2.b is returned. A single survivor is returned unwrapped,
     * and two or more are wrapped in a new i7.a_2 under debugName.
     */
    fun combineElements(debugName: String, list: List<i7.p_2>): i7.p_2 {
        val nonEmpty = y7.f_2<i7.p_2>()
        for (element in list) {
            if (element !== i7.o_2.b) {
                if (element is i7.a_2) {
                    nonEmpty.addAll(element.c)
                } else {
                    nonEmpty.add(element)
                }
            }
        }
        return when (nonEmpty.size) {
            0 -> i7.o_2.b
            1 -> nonEmpty[0]
            else -> i7.a_2(debugName, nonEmpty.toTypedArray())
        }
    }
}

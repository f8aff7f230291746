package app.stats

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.compose.list.HomeRecordCardContent
import app.compose.list.HomeRecordCardLambda
import app.palette.ColorPicker
import app.palette.ColorSchemeProvider
import app.settings2.AppSettings
import app.ui.components.ElevationShadow
import app.ui.icons.ExpandArrow
import kotlin.metadata.KmTypeParameter
import kotlin.metadata.isReified

@Composable
fun zhihuAnswerSection(
    title: String,
    answers: List<RecordItem>,
    onOpenAnswer: (RecordItem) -> Unit,
) {
    val cardColors = ColorPicker.cardColors("zhihu", ColorSchemeProvider.current())

    // The saved expansion state is reset whenever the collapse setting changes.
    val collapseMultipleItems by AppSettings.collapseMultipleItemsFlow.collectAsState()
    // A new section starts expanded only when the collapse setting is off.
    var expanded by rememberSaveable(collapseMultipleItems) { mutableStateOf(!collapseMultipleItems) }

    val hasMultipleItems = answers.size > 1
    // With zero or one item the card gets no click handler, so it cannot be toggled.
    val toggleExpanded = if (hasMultipleItems) {{ expanded = !expanded }} else null

    ElevationShadow(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 6.dp),
        onClick = toggleExpanded,
    ) {
        HomeRecordCardLambda(
            hasMultipleItems = hasMultipleItems,
            expanded = expanded,
            cardColors = cardColors,
            title = title,
            items = answers,
            onOpenItem = onOpenAnswer,
        )
    }
}

@Composable
fun groupHeader(
    title: String,
    expanded: Boolean,
    arrowRotated: Boolean,
) {
    // The arrow turns between 0 and 180 degrees over 250 ms whenever arrowRotated flips.
    val arrowRotation by animateFloatAsState(
        targetValue = if (arrowRotated) 180f else 0f,
        animationSpec = tween(durationMillis = 250),
        label = "groupArrowRotation",
    )
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 48.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A blank title is replaced by fixed fallback text, and a long title is cut to two lines
        // with an ellipsis.
        Text(
            text = annotatedTitle(if (title.isBlank()) "\u65e0\u6807\u9898" else title),
            modifier = Modifier.weight(1f),
            fontWeight = FontWeight.Medium,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
            style = MaterialTheme.typography.titleMedium,
        )

        // The spacer and arrow appear only when expanded is true.
        if (expanded) {
            Spacer(modifier = Modifier.width(8.dp))
            Icon(
                imageVector = ExpandArrow,
                contentDescription = if (arrowRotated) "\u6536\u8d77" else "\u5c55\u5f00",
                modifier = Modifier
                    .graphicsLayer {
                        // Reading the rotation inside graphicsLayer applies it at draw time, so
                        // each animation frame need not recompose the row.
                        rotationZ = arrowRotation
                    },
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

@Composable
fun doubanInterestSection(
    title: String,
    subtitle: String,
    items: List<RecordItem>,
    onOpenInterest: (RecordItem) -> Unit,
) {
    val cardColors = ColorPicker.cardColors("douban", ColorSchemeProvider.current())

    // The saved expansion state is reset whenever the collapse setting changes.
    val collapseMultipleItems by AppSettings.collapseMultipleItemsFlow.collectAsState()
    var expanded by rememberSaveable(collapseMultipleItems) { mutableStateOf(!collapseMultipleItems) }

    val hasMultipleItems = items.size > 1
    val toggleExpanded = if (hasMultipleItems) {{ expanded = !expanded }} else null

    ElevationShadow(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 6.dp),
        onClick = toggleExpanded,
    ) {
        HomeRecordCardContent(
            hasMultipleItems = hasMultipleItems,
            expanded = expanded,
            cardColors = cardColors,
            title = title,
            source = subtitle,
            items = items,
            onOpenItem = onOpenInterest,
        )
    }
}

// Creates the type parameters first and resolves their upper bounds afterwards,
// so that bounds can refer to any parameter of the new table.
fun createTypeParameters(
    kmTypeParameters: ArrayList<KmTypeParameter>,
    parent: p6.b2_2?,
    container: p6.a1_2,
    loader: ClassLoader,
): p6.b2_2 {
    val typeParams = kmTypeParameters.map { kmTypeParam ->
        val owner = (container as? markdown.K1_2)?.let { markdown.M1_2.u(it) } ?: container
        val name = kmTypeParam.name
        val variance = kmTypeParam.variance.wrapVariance()
        kmTypeParam.isReified
        markdown.Z0_2(owner, name, variance)
    }

    // Keyed by id and matched to typeParams by index; if two parameters share an id, associate
    // keeps the last one.
    val declarations = kmTypeParameters.withIndex().associate { (index, kmTypeParam) ->
        kmTypeParam.id to typeParams[index]
    }

    // The scope is built before any bound is resolved, so a bound that names a later parameter of
    // the same list already finds it here.
    val newScope = p6.b2_2(typeParams, declarations, parent)

    kmTypeParameters.forEachIndexed { index, kmTypeParam ->
        val typeParam = typeParams[index]
        // A parameter with no upper bounds gets the single default bound markdown.Y1_2.b, so q is
        // never left empty.
        typeParam.q = kmTypeParam.upperBounds.map {
            it.wrapType(
                classLoader = loader,
                scope = newScope,
            )
        }.takeIf { it.isNotEmpty() } ?: listOf(markdown.Y1_2.b)
    }

    return newScope
}

@Composable
fun annotatedTitle(text: String): AnnotatedString = AnnotatedString(text)

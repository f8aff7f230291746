/*
 * Builds a composable that hosts a RaTeXView through AndroidView to show an inline formula. The
 * factory sets up a new view with the formula, a 16f font size, non-display mode and the given
 * color. The update block reapplies the same four settings on recomposition, so an existing view
 * follows changes to the node or to colorArgb.
 */
package app.content

import androidx.compose.runtime.Composable
import androidx.compose.ui.viewinterop.AndroidView
import io.ratex.RaTeXView

/** Inline content that renders [node]'s formula in a [RaTeXView]. */
internal fun latexContent(
    node: InlineMathNode,
    colorArgb: Int,
): @Composable (String) -> Unit = {
    AndroidView(
        factory = { ctx ->
            RaTeXView(ctx).apply {
                setLatex(node.formula)
                setFontSize(16f)
                setDisplayMode(false)
                setColor(colorArgb)
            }
        },
        update = { view ->
            view.setLatex(node.formula)
            view.setFontSize(16f)
            view.setDisplayMode(false)
            view.setColor(colorArgb)
        },
    )
}

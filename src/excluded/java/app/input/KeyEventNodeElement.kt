/*
 * Describes a Compose modifier element that carries optional preview and regular key callbacks
 * into a KeyEventNode. create copies both callbacks into a new node, and update copies them into
 * the reused node whenever Compose finds this element unequal to the previous one.
 */
package app.input

import androidx.compose.ui.node.ModifierNodeElement

internal class KeyEventNodeElement(
    val onPreviewKeyEvent: ((KeyEventWrapper) -> Boolean)?,
    val onKeyEvent: ((KeyEventWrapper) -> Boolean)?,
) : ModifierNodeElement<KeyEventNode>() {
    override fun create(): KeyEventNode = KeyEventNode().also {
        it.onPreviewKeyEvent = onPreviewKeyEvent
        it.onKeyEvent = onKeyEvent
    }

    override fun update(node: KeyEventNode) {
        node.onPreviewKeyEvent = onPreviewKeyEvent
        node.onKeyEvent = onKeyEvent
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        val otherModifier = other as? KeyEventNodeElement ?: return false
        // Callbacks are compared by reference, so an element holding newly created lambdas is
        // unequal to the previous one and leads to an update call.
        if (onPreviewKeyEvent !== otherModifier.onPreviewKeyEvent) return false
        return onKeyEvent === otherModifier.onKeyEvent
    }

    override fun hashCode(): Int {
        var result = onPreviewKeyEvent?.hashCode() ?: 0
        result = 31 * result + (onKeyEvent?.hashCode() ?: 0)
        return result
    }
}

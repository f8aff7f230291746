/*
 * Wraps an Android KeyEvent so that equality, hashing and text form all come from the wrapped
 * event; two wrappers are equal exactly when their native events are equal.
 */
package app.input

import android.view.KeyEvent

/**
 * A wrapper for [android.view.KeyEvent].
 *
 * @param nativeKeyEvent The native [android.view.KeyEvent].
 */
class KeyEventWrapper(val nativeKeyEvent: KeyEvent) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is KeyEventWrapper) return false

        return nativeKeyEvent == other.nativeKeyEvent
    }

    override fun hashCode(): Int {
        return nativeKeyEvent.hashCode()
    }

    override fun toString(): String {
        return "KeyEvent(nativeKeyEvent=$nativeKeyEvent)"
    }
}

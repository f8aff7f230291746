package app.core

import java.util.Collections

fun getEmojiConsistencySet(): Set<*> {
    try {
        // Reflection keeps this from failing where the class or method is absent; any throwable or
        // a null result gives an empty set.
        val result = Class.forName("android.text.EmojiConsistency")
            .getMethod("getEmojiConsistencySet")
            .invoke(null) ?: return Collections.emptySet<Any>()
        val set = result as Set<*>
        // Only a set made entirely of code point arrays is usable.
        for (item in set) {
            if (item !is IntArray) {
                return Collections.emptySet<Any>()
            }
        }
        return set
    } catch (e: Throwable) {
        return Collections.emptySet<Any>()
    }
}

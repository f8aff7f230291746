package app.content

import E.c_2
import kotlinx.coroutines.CoroutineScope

/** Runs the entry stored under [key] in [actions], if there is one. */
internal fun keyedSuspendCall(
    actions: Map<String, c_2>,
    key: String,
): suspend CoroutineScope.() -> Unit = {
    actions[key]?.a(null)
}

/*
 * Writes ModuleLoader.loadFramework's result for the present provider into ModuleLoader.state;
 * with no provider, it only suspends.
 */
package app.backup

import kotlinx.coroutines.delay

/** 已有模块实例时立即刷新其状态，否则等待 300ms。 */
internal suspend fun refreshModuleState() {
    val current = ModuleLoader.provider
    if (current != null) {
        ModuleLoader.state.value = ModuleLoader.loadFramework(current)
    } else {
        delay(300)
    }
}

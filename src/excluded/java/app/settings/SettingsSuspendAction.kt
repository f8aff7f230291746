/*
 * Suspending callback that returns the result of settings.delayedRefresh().
 */
package app.settings

import app.backup.SettingsViewModel

class SettingsSuspendAction(val settings: SettingsViewModel) : suspend () -> Any? {
    override suspend fun invoke(): Any? = settings.delayedRefresh()
}

/*
 * For kind 0 it sets settings.loading to true; any other kind returns observeRecords' result for a
 * new RecordTask on settings.zone.
 */
package app.ui2

import functions.ClickAction
import app.sync2.RecordTask
import app.backup.HomeViewModel

class TimeZoneAction(
    @JvmField val settings: HomeViewModel,
    @JvmField val kind: Int,
) : ClickAction {
    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                settings.loading = true
                return Unit
            }
            else -> return settings.syncLock.observeRecords(
                RecordTask(settings.zone, 11, settings.syncLock)
            )
        }
    }
}

package app.search

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** Keeps SearchRuntime's charging state, which the charging-only index mode waits for. */
class PowerStateReceiver(private val context: Context) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            Intent.ACTION_POWER_CONNECTED -> SearchRuntime.chargingState.value = true
            Intent.ACTION_POWER_DISCONNECTED -> SearchRuntime.chargingState.value = false
        }
    }
}

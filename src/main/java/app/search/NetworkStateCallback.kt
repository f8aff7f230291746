/*
 * Keeps SearchRuntime's shared networkState flow in step with Wi-Fi as the system reports changes
 * to the default network, once SearchRuntime registers this callback. Availability and loss events
 * re-query the active network through isWifiConnected. Capability changes instead read the Wi-Fi
 * transport directly from the capabilities passed in, without a further query.
 */
package app.search

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

class NetworkStateCallback(
    private val searchRuntime: SearchRuntime,
    private val context: Context,
) : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) {
        SearchRuntime.networkState.value = searchRuntime.isWifiConnected(context)
    }

    override fun onLost(network: Network) {
        SearchRuntime.networkState.value = searchRuntime.isWifiConnected(context)
    }

    override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
        SearchRuntime.networkState.value = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
    }
}

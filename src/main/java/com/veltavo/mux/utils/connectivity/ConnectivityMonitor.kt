/*
 * Keeps the default network's transport as a string, updated by a callback that is registered on
 * construction and removed by release().
 */
package com.veltavo.mux.utils.connectivity

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

/** Follows the device's network, for the SDK to report: "wifi", "wired", "cellular", or null when offline. */
class ConnectivityMonitor(context: Context) {
    /**
     * When this is null, no callback is registered and connectionType stays null.
     */
    private val connectivityManager = context.getSystemService(ConnectivityManager::class.java)

    /**
     * Written from the system callback and read when the SDK asks for the device's connection
     * type, so the write must be visible across threads.
     */
    @Volatile
    var connectionType: String? = null
        private set

    private val callback = object : ConnectivityManager.NetworkCallback() {
        override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
            // Checks run in order, so a network with several transports is named by the first one
            // that matches: wifi, then wired, then cellular.
            connectionType = when {
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "wired"
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "cellular"
                else -> "other"
            }
        }

        override fun onLost(network: Network) {
            connectionType = null
        }
    }

    init {
        connectivityManager?.registerDefaultNetworkCallback(callback)
    }

    fun release() {
        connectivityManager?.unregisterNetworkCallback(callback)
    }
}

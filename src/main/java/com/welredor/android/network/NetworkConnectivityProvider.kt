/*
 * Reports connectivity as a stream: observe() emits the current status on subscription, then one
 * status per default-network callback, and unregisters the callback when the subscriber disposes.
 * Equal statuses can repeat.
 */
package com.welredor.android.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import io.reactivex.Observable

/** The device's network: its status now, and each change. */
interface NetworkConnectivityProvider {
    fun observe(): Observable<Status>

    enum class Status { CONNECTED, NOT_CONNECTED }
}

/** Follows the default network through the system's connectivity service. */
internal class AndroidNetworkConnectivityProvider(context: Context) : NetworkConnectivityProvider {
    private val connectivity = context.getSystemService(ConnectivityManager::class.java)

    @Suppress("DEPRECATION")
    private fun current() =
        if (connectivity.activeNetworkInfo?.isConnected == true) NetworkConnectivityProvider.Status.CONNECTED
        else NetworkConnectivityProvider.Status.NOT_CONNECTED

    override fun observe(): Observable<NetworkConnectivityProvider.Status> = Observable.create { emitter ->
        val callback = object : ConnectivityManager.NetworkCallback() {
            // A newly available default network counts as connected without asking the service.
            override fun onAvailable(network: Network) = emitter.onNext(NetworkConnectivityProvider.Status.CONNECTED)

            // On loss the status is read back from the service, so it can still come out
            // CONNECTED.
            override fun onLost(network: Network) = emitter.onNext(current())
        }
        emitter.onNext(current())
        connectivity.registerDefaultNetworkCallback(callback)
        emitter.setCancellable { connectivity.unregisterNetworkCallback(callback) }
    }
}

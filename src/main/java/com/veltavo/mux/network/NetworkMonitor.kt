package com.veltavo.mux.network

/**
 * The host network that the SDK is given for its beacons. The SDK here is a stand-in that sends
 * none (stubs/com/mux), so there is nothing to hold or to release.
 */
class NetworkMonitor {
    fun release() = Unit
}

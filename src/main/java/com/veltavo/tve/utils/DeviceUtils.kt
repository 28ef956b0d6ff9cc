package com.veltavo.tve.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/** What the device reports about its network. */
object DeviceUtils {
    fun isNetworkAvailable(context: Context?): Boolean {
        val manager = context?.getSystemService(ConnectivityManager::class.java) ?: return false
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }
}

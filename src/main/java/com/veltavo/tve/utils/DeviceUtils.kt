/*
 * Reads network and accessibility state from system services; the checks that take a nullable
 * context answer false when the context, the service or its data is missing, instead of throwing.
 */
package com.veltavo.tve.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.accessibility.AccessibilityManager
import com.veltavo.common.ContextUtils

/** What the device reports about its network and its accessibility service. */
object DeviceUtils {
    fun isNetworkAvailable(context: Context?): Boolean {
        val manager = context?.getSystemService(ConnectivityManager::class.java) ?: return false
        // No active network, or no capabilities for it, counts as offline; a network that claims
        // internet access passes even if that access was never validated.
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    fun isTablet(context: Context): Boolean = ContextUtils.isTablet(context)

    fun isAccessibilityEnabled(context: Context?): Boolean =
        context?.getSystemService(AccessibilityManager::class.java)?.isEnabled == true
}

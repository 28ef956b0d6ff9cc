package com.veltavo.tve.ui.components.utils

import android.content.Context
import android.provider.Settings
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Reads the device's advertising id and its limit-ad-tracking flag each time the app comes to
 * the foreground, since the user can reset either in the system settings.
 */
class AdvertisingIdUtils(private val context: Context) : DefaultLifecycleObserver {
    var advertisingId: String? = null
        private set
    var isLimitAdTrackingEnabled = false
        private set

    override fun onStart(owner: LifecycleOwner) {
        val resolver = context.contentResolver
        advertisingId = Settings.Secure.getString(resolver, "advertising_id")
        isLimitAdTrackingEnabled = Settings.Secure.getInt(resolver, "limit_ad_tracking", 0) != 0
    }
}

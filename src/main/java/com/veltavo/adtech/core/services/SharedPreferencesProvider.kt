package com.veltavo.adtech.core.services

import android.content.SharedPreferences

/** Where the ad SDK's modules keep their values on the device; the SDK's host hands it in. */
fun interface SharedPreferencesProvider {
    fun sharedPreferences(): SharedPreferences
}

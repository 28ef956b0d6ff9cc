package com.veltavo.tve.data.repositories

import android.content.SharedPreferences

/**
 * The app's own saved state. Whether this is the first launch is read once, when the process
 * builds the repository, so it holds for that launch until onboarding has been shown.
 */
class AppRepository(private val preferences: SharedPreferences) {
    private val firstLaunch = !preferences.getBoolean(KEY_FIRST_LAUNCH_DONE, false)

    fun isFirstLaunch(): Boolean = firstLaunch && preferences.getBoolean(KEY_ONBOARDING_PENDING, true)

    fun setFirstLaunchDone(done: Boolean) {
        preferences.edit().putBoolean(KEY_FIRST_LAUNCH_DONE, done).apply()
    }

    fun setOnboardingPending(pending: Boolean) {
        preferences.edit().putBoolean(KEY_ONBOARDING_PENDING, pending).apply()
    }

    fun getDeviceId(): String? = preferences.getString(KEY_DEVICE_ID, null)

    fun saveDeviceId(deviceId: String) {
        preferences.edit().putString(KEY_DEVICE_ID, deviceId).apply()
    }

    private companion object {
        const val KEY_FIRST_LAUNCH_DONE = "first_launch_done"
        const val KEY_ONBOARDING_PENDING = "onboarding_pending"
        const val KEY_DEVICE_ID = "device_id"
    }
}

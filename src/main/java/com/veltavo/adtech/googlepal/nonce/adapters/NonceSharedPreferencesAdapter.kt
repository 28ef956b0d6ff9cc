package com.veltavo.adtech.googlepal.nonce.adapters

import com.veltavo.adtech.core.services.SharedPreferencesProvider

/** Keeps the last nonce in the SDK's shared preferences. */
class NonceSharedPreferencesAdapter(private val sharedPreferencesProvider: SharedPreferencesProvider) {
    var lastNonce: String?
        get() = sharedPreferencesProvider.sharedPreferences().getString(LAST_NONCE_KEY, null)
        set(value) = sharedPreferencesProvider.sharedPreferences().edit().putString(LAST_NONCE_KEY, value).apply()

    private companion object {
        const val LAST_NONCE_KEY = "googlePalLastNonce"
    }
}

package com.veltavo.adtech.googlepal.nonce.services

import com.veltavo.adtech.googlepal.nonce.ConsentSettings
import com.veltavo.adtech.googlepal.nonce.adapters.GooglePalNonceLoader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow

/** Gives the nonce loader for the user's current consent, making a new one when the consent has changed. */
class NonceLoaderProvider(
    private val consentSettingsState: StateFlow<ConsentSettings>,
    private val nonceLoaderFactory: (ConsentSettings) -> GooglePalNonceLoader,
    sdkCoroutineScope: CoroutineScope,
) {
    private var loader: Pair<ConsentSettings, GooglePalNonceLoader>? = null

    @Synchronized
    fun getNonceLoader(): GooglePalNonceLoader {
        val consent = consentSettingsState.value
        loader?.takeIf { it.first == consent }?.let { return it.second }
        loader?.second?.release()
        return nonceLoaderFactory(consent).also { loader = consent to it }
    }
}

package com.veltavo.adtech.googlepal.nonce.services

import com.veltavo.adtech.googlepal.nonce.ConsentSettings
import com.veltavo.adtech.googlepal.nonce.adapters.GooglePalNonceLoader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/** Keeps a nonce loader for the user's current consent, and makes a new one when it changes. */
class NonceLoaderProvider(
    consentSettingsState: StateFlow<ConsentSettings>,
    private val nonceLoaderFactory: (ConsentSettings) -> GooglePalNonceLoader,
    sdkCoroutineScope: CoroutineScope,
) {
    @Volatile
    private var loader: GooglePalNonceLoader = nonceLoaderFactory(consentSettingsState.value)

    init {
        consentSettingsState.onEach { consent ->
            val previous = loader
            loader = nonceLoaderFactory(consent)
            previous.release()
        }.launchIn(sdkCoroutineScope)
    }

    fun getNonceLoader(): GooglePalNonceLoader = loader
}

/*
 * Wires the Google PAL nonce and measurement services from consent, tracking and config state. A
 * NonceLoaderProvider gets a factory that makes a GooglePalNonceLoader from its argument and the
 * context. NonceApi combines that provider with preference-backed nonce mapping, context storage
 * and an event-streams adapter, and the measurement service reads nonces from that same NonceApi
 * instance.
 */
package com.veltavo.adtech.googlepal

import android.content.Context

import com.veltavo.adtech.core.services.ContextStorage
import com.veltavo.adtech.core.services.SharedPreferencesProvider
import com.veltavo.adtech.eventstreams.EventStreamSink
import com.veltavo.adtech.googlepal.measurement.services.MeasurementApi
import com.veltavo.adtech.googlepal.nonce.ConsentSettings
import com.veltavo.adtech.googlepal.nonce.adapters.GooglePalEventStreamsAdapter
import com.veltavo.adtech.googlepal.nonce.adapters.GooglePalNonceLoader
import com.veltavo.adtech.googlepal.nonce.adapters.NonceSharedPreferencesAdapter
import com.veltavo.adtech.googlepal.nonce.services.NonceApi
import com.veltavo.adtech.googlepal.nonce.services.NonceLoaderProvider

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow

class GooglePalComponent(
    consentSettingsState: StateFlow<ConsentSettings>,
    sdkCoroutineScope: CoroutineScope,
    sharedPreferencesStorageProvider: SharedPreferencesProvider,
    context: Context,
    shouldTrackUserState: StateFlow<Boolean>,
    config: GooglePalConfig,
    eventStreamsCallbacks: EventStreamSink?
) : GooglePalComponentApi {

    /**
     * Property initializers run in declaration order, so nonceLoader, nonceMapper and storage must
     * stay above nonceService, which reads them.
     */
    private val nonceLoader = NonceLoaderProvider(
        consentSettingsState = consentSettingsState,
        nonceLoaderFactory = {
            GooglePalNonceLoader(it, context)
        },
        sdkCoroutineScope = sdkCoroutineScope
    )
    private val nonceMapper = NonceSharedPreferencesAdapter(sharedPreferencesStorageProvider)
    private val storage = ContextStorage(context)

    /**
     * A function reference is passed rather than a loader, so NonceApi asks the provider for the
     * loader each time it calls it.
     */
    override val nonceService =
        NonceApi(
            nonceLoader::getNonceLoader,
            shouldTrackUserState,
            config.isAndroidTv,
            config.isIconSupported,
            nonceMapper,
            storage,
            eventStreamsInit = GooglePalEventStreamsAdapter(eventStreamsCallbacks, config.googlePalTelemetry)
        )

    private val activeNonceService: NonceApi = nonceService

    /**
     * Built on first access; the lambda calls currentNonce each time it runs, so measurement sees
     * the nonce current at that moment.
     */
    override val measurementService by lazy {
        MeasurementApi(shouldTrackUserState) { activeNonceService.currentNonce() }
    }
}

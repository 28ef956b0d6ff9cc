/*
 * Defines a factory that is itself a seven-argument function returning a GooglePalComponentApi, so
 * callers can invoke it directly with parentheses. The default implementation forwards every
 * argument unchanged to the provider's createComponent.
 */
package com.veltavo.adtech.googlepal

import android.content.Context

import com.veltavo.adtech.core.services.SharedPreferencesProvider
import com.veltavo.adtech.eventstreams.EventStreamSink
import com.veltavo.adtech.googlepal.nonce.ConsentSettings

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow

/**
 * The function type's parameter order must match invoke's, because invoke overrides that type's
 * single method.
 */
interface GooglePalFactory : (
    Context,
    StateFlow<ConsentSettings>,
    StateFlow<Boolean>,
    GooglePalConfig,
    SharedPreferencesProvider,
    EventStreamSink?,
    CoroutineScope
) -> GooglePalComponentApi {
    /**
     * Redeclared here to give the function type's parameters names.
     */
    override operator fun invoke(
        appContext: Context,
        consentSettingsState: StateFlow<ConsentSettings>,
        shouldTrackUserState: StateFlow<Boolean>,
        googlePalConfig: GooglePalConfig,
        sharedPreferencesStorageProvider: SharedPreferencesProvider,
        eventStreamsCallbacks: EventStreamSink?,
        sdkCoroutineScope: CoroutineScope
    ): GooglePalComponentApi
}

/** Makes each component through [GooglePalProvider.createComponent]. */
internal class DefaultGooglePalFactory : GooglePalFactory {
    /**
     * Arguments pass in the same order that createComponent declares them, so the two signatures
     * must stay aligned.
     */
    override fun invoke(
        appContext: Context,
        consentSettingsState: StateFlow<ConsentSettings>,
        shouldTrackUserState: StateFlow<Boolean>,
        googlePalConfig: GooglePalConfig,
        sharedPreferencesStorageProvider: SharedPreferencesProvider,
        eventStreamsCallbacks: EventStreamSink?,
        sdkCoroutineScope: CoroutineScope
    ): GooglePalComponentApi = GooglePalProvider.createComponent(
        appContext, consentSettingsState, shouldTrackUserState, googlePalConfig,
        sharedPreferencesStorageProvider, eventStreamsCallbacks, sdkCoroutineScope
    )
}

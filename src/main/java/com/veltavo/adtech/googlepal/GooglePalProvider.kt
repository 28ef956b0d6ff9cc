/*
 * Exposes a singleton entry point for building Google PAL components. Both create and
 * createComponent build a new GooglePalComponent on every call. getFactory returns one shared
 * DefaultGooglePalFactory, which itself routes back to createComponent.
 */
package com.veltavo.adtech.googlepal

import android.content.Context

import com.veltavo.adtech.core.services.SharedPreferencesProvider
import com.veltavo.adtech.eventstreams.EventStreamSink
import com.veltavo.adtech.googlepal.nonce.ConsentSettings

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow

object GooglePalProvider {

    private val DEFAULT_FACTORY: GooglePalFactory = DefaultGooglePalFactory()

    /**
     * Gives the same result as createComponent; only the first parameter's name differs.
     */
    fun create(
        context: Context,
        consentSettingsState: StateFlow<ConsentSettings>,
        shouldTrackUserState: StateFlow<Boolean>,
        config: GooglePalConfig,
        sharedPreferencesStorageProvider: SharedPreferencesProvider,
        eventStreamsCallbacks: EventStreamSink?,
        sdkCoroutineScope: CoroutineScope
    ): GooglePalComponentApi =
        createComponent(
            context, consentSettingsState, shouldTrackUserState, config,
            sharedPreferencesStorageProvider, eventStreamsCallbacks, sdkCoroutineScope
        )

    /**
     * Reorders the arguments for the GooglePalComponent constructor, whose order starts with
     * consent state and coroutine scope rather than the context.
     */
    fun createComponent(
        appContext: Context,
        consentSettingsState: StateFlow<ConsentSettings>,
        shouldTrackUserState: StateFlow<Boolean>,
        googlePalConfig: GooglePalConfig,
        sharedPreferencesStorageProvider: SharedPreferencesProvider,
        eventStreamsCallbacks: EventStreamSink?,
        sdkCoroutineScope: CoroutineScope
    ): GooglePalComponentApi = GooglePalComponent(
        consentSettingsState,
        sdkCoroutineScope,
        sharedPreferencesStorageProvider,
        appContext,
        shouldTrackUserState,
        googlePalConfig,
        eventStreamsCallbacks
    )

    fun getFactory(): GooglePalFactory = DEFAULT_FACTORY
}

/*
 * Adapts Google PAL's telemetry callback to the SDK's dispatcher by wrapping each nonce error in a
 * named event whose payload is error attributes.
 */
package com.veltavo.adtech.sdk.googlepal.telemetry

import com.veltavo.adtech.googlepal.telemetry.GooglePalTelemetry
import com.veltavo.adtech.sdk.telemetry.AppState
import com.veltavo.adtech.sdk.telemetry.EventDescriptor
import com.veltavo.adtech.sdk.telemetry.TelemetryDispatcher
import com.veltavo.adtech.sdk.telemetry.TelemetryEvent
import com.veltavo.adtech.sdk.telemetry.attributes.ErrorAttributes

/** Sends Google PAL's nonce errors to the SDK's telemetry, each with its stack trace. */
class GooglePalTelemetryAdapter(private val telemetry: TelemetryDispatcher) : GooglePalTelemetry {
    override fun onNonceError(error: Throwable) {
        // The app state is always given as BACKGROUND here, and the stack trace becomes the error
        // text.
        telemetry.listener.onEvent(NonceErrorEvent(ErrorAttributes(AppState.BACKGROUND, error.stackTraceToString())))
    }

    data class NonceErrorEvent(override val payload: EventDescriptor) : TelemetryEvent {
        /**
         * One fixed name for every nonce error event, so all of them group under it.
         */
        override val name = "com.adtech.googlepal.nonceerror"
    }
}

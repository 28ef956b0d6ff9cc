package com.veltavo.adtech.googlepal.nonce.adapters

import com.veltavo.adtech.eventstreams.EventStreamSink
import com.veltavo.adtech.googlepal.telemetry.GooglePalTelemetry

/** Hands Google PAL's errors on to the SDK's telemetry. */
class GooglePalEventStreamsAdapter(
    eventStreamsCallbacks: EventStreamSink?,
    private val telemetry: GooglePalTelemetry?,
) {
    fun onNonceError(error: Throwable) {
        telemetry?.onNonceError(error)
    }
}

package com.veltavo.adtech.googlepal.telemetry

/** Where Google PAL reports a nonce that could not be made. */
interface GooglePalTelemetry {
    fun onNonceError(error: Throwable)
}

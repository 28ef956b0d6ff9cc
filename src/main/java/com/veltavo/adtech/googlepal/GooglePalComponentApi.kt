package com.veltavo.adtech.googlepal

import com.veltavo.adtech.googlepal.measurement.services.MeasurementApi
import com.veltavo.adtech.googlepal.nonce.services.NonceApi

/** Google PAL for one SDK: the nonces of playback requests, and the measurement of those playbacks. */
interface GooglePalComponentApi {
    val nonceService: NonceApi
    val measurementService: MeasurementApi
}

package com.veltavo.adtech.core.models

/** An ad tracking beacon: the request that reports it. */
data class TrackingBeacon(val methodCall: MethodCall) {
    /** The beacon's request: a GET of its URI. */
    data class MethodCall(val uri: String)
}

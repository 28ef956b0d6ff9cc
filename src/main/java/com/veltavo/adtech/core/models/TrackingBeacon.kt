package com.veltavo.adtech.core.models

/** An ad tracking beacon: the request that reports it. */
open class TrackingBeacon(val methodCall: MethodCall) {
    /** The beacon's request: a GET of its URI. */
    data class MethodCall(val uri: String)
}

package com.veltavo.adtech.sdk.telemetry

/**
 * logEvent checks which attribute interfaces payload implements to build its details.
 */
interface Telemetered {
    /**
     * The payload is a sub type of [TelemetryAttributes] that will contain
     * the attributes of the telemetry event
     */
    val payload: TelemetryAttributes
}

package com.veltavo.adtech.sdk.telemetry

/**
 * An Event is an occurrence in time. It consists of a **Name** as well
 * as a type of [TelemetryAttributes]. Various interfaces can be mixed together
 * to create a specialized type of attributes
 */
interface TelemetryEvent : Telemetered {
    /**
     * logEvent prints this as the header line of each logged event.
     */
    val name: String
}

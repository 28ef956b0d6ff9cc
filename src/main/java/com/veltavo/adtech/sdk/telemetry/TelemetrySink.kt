/*
 * Destination for telemetry events; one implementation logs them at minimal verbosity.
 */
package com.veltavo.adtech.sdk.telemetry

interface TelemetrySink {
    fun send(event: TelemetryEvent)
}

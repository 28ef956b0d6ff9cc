/*
 * Holds the listener that receives telemetry events through onEvent.
 */
package com.veltavo.adtech.sdk.telemetry

interface TelemetryDispatcher {
    val listener: TelemetryListener

    interface TelemetryListener {
        fun onEvent(event: TelemetryEvent)
    }
}

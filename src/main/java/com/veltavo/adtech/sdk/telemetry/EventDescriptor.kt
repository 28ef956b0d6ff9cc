/*
 * Optional description and app state, which the logger describes as an error.
 */
package com.veltavo.adtech.sdk.telemetry

interface EventDescriptor : TelemetryAttributes {
    val description: String?
    val appState: AppState
}

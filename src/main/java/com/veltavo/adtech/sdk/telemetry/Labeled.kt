/*
 * Adds a label, which the logger describes as an HTTP request.
 */
package com.veltavo.adtech.sdk.telemetry

interface Labeled : TelemetryAttributes {
    val label: String
}

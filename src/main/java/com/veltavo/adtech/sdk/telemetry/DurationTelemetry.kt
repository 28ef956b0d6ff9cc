/*
 * Start and end times, which the logger describes as a playhead.
 */
package com.veltavo.adtech.sdk.telemetry

interface DurationTelemetry : TelemetryAttributes {
    val startTime: Long
    val endTime: Long
}

/*
 * Sealed base for Open Measurement telemetry events. Each subclass supplies a short name that is
 * joined to a fixed prefix to form the event name. All subclasses share one category and the
 * combined attribute type used as payload.
 */
package com.veltavo.adtech.sdk.openmeasurement.telemetry

import com.veltavo.adtech.sdk.telemetry.DurationTelemetry
import com.veltavo.adtech.sdk.telemetry.EventDescriptor
import com.veltavo.adtech.sdk.telemetry.PlaybackAttributes
import com.veltavo.adtech.sdk.telemetry.TelemetryEvent

/**
 * The short name is appended to a fixed prefix. For example, "adVerification" gives
 * "com.ralranex.adtech.openMeasurement.adVerification".
 */
internal sealed class OpenMeasurementTelemetryEvent(shortName: String) : TelemetryEvent {

    override val name: String = "com.ralranex.adtech.openMeasurement.$shortName"
    val category: String = "openMeasurement"

    /**
     * Joins the three attribute interfaces so that a single object can serve as the whole payload.
     */
    internal interface OpenMeasurementAttributes :
        EventDescriptor,
        DurationTelemetry,
        PlaybackAttributes
}

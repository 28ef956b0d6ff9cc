package com.veltavo.adtech.ssaibeaconing.utils.datamodel

/**
 * Provides a number of data models for telemetry.
 */
interface AdTelemetry : ErrorDetails {
    /**
     * Ad-level telemetry. The error fields are inherited from ErrorDetails.
     */
    val playhead: Playhead
    val details: Details
    val beaconId: String
    val adId: String
    val beacon: BeaconTelemetryAttribute
    val content: Content
}

package com.veltavo.adtech.ssaibeaconing.utils.datamodel

import com.veltavo.adtech.ssaibeaconing.utils.AdMetadata

/**
 * Provides a number of data models for telemetry.
 */
interface AdBreakTelemetry {
    /**
     * toAdBreakTelemetry returns this with values fixed at creation. CombinedTelemetry extends it.
     */
    val playhead: Playhead
    val details: Details
    val metadata: AdMetadata
    val attribute: BeaconTelemetryAttribute
    val content: Content
}

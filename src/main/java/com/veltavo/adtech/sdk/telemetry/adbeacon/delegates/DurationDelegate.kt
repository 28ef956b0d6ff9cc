/*
 * Gives playback start and end in milliseconds. Unlike the other delegates, it reads the record's
 * playhead on every call instead of caching.
 */
package com.veltavo.adtech.sdk.telemetry.adbeacon.delegates

import com.veltavo.adtech.sdk.telemetry.DurationTelemetry
import com.veltavo.adtech.ssaibeaconing.utils.datamodel.AdBreakTelemetry

class DurationDelegate(
    private val telemetryData: AdBreakTelemetry
) : DurationTelemetry {

    override fun getStartTime() = telemetryData.playhead.start.position.time.toMillis()

    override fun getEndTime() = telemetryData.playhead.end.position.time.toMillis()
}

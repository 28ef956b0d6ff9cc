/*
 * Snapshots the ad-break metadata of an AdBreakTelemetry record into fields at construction. Later
 * getters return those values without touching the record, since the constructor parameter is not
 * kept as a property.
 */
package com.veltavo.adtech.sdk.telemetry.adbeacon.delegates

import com.veltavo.adtech.sdk.telemetry.AdBreakAttributes
import com.veltavo.adtech.ssaibeaconing.utils.datamodel.AdBreakTelemetry

class BeaconDataDelegate(
    telemetryData: AdBreakTelemetry
) : AdBreakAttributes {
    /**
     * Break start is the playhead's ad-break position, in milliseconds.
     */
    private val startTime = telemetryData.playhead.adBreakPosition.time.toMillis()

    private val durationMs = telemetryData.metadata.duration.value.toMillis()

    /**
     * Holds the break kind from toBeaconAdType, so an unknown break type is returned as MIDROLL.
     */
    private val beaconType = telemetryData.metadata.type.toBeaconAdType()

    private val adIndex = telemetryData.metadata.adIndex

    private val sequence = telemetryData.metadata.sequence

    private val typeName = telemetryData.metadata.typeName

    private val beaconId = telemetryData.metadata.id

    override fun getTypeName() = typeName

    override fun getAdIndex() = adIndex

    override fun getId() = beaconId

    override fun getSequence() = sequence

    override fun getAdBreakStartTime() = startTime

    override fun getAdBreakDuration() = durationMs

    override fun getAdBreakKind() = beaconType
}

/*
 * Gathers the linear-ad and ad-break facts of a CombinedTelemetry record for AdBeaconEvent.
 * Ad-level values are read or converted once in the constructor and held in fields. The ad itself
 * comes from AdDataDelegate, and break-level identity and timing come from an inner
 * BeaconDataDelegate built from the same record.
 */
package com.veltavo.adtech.sdk.telemetry.adbeacon.delegates

import com.veltavo.adtech.sdk.telemetry.AdBreakAttributes
import com.veltavo.adtech.sdk.telemetry.AdTelemetryAttributes
import com.veltavo.adtech.sdk.telemetry.LinearAdAttributes
import com.veltavo.adtech.ssaibeaconing.utils.datamodel.CombinedTelemetry

class AdMetadataDelegate(
    private val telemetryData: CombinedTelemetry
) : LinearAdAttributes,
    AdTelemetryAttributes,
    AdBreakAttributes {

    private val adDelegate = AdDataDelegate(telemetryData)

    private val eventDelegate = BeaconDataDelegate(telemetryData)

    private val adPosition = telemetryData.linearAd.position

    /**
     * Uses the playhead's ad position in milliseconds, whereas the break start in
     * BeaconDataDelegate uses the ad-break position.
     */
    private val startTime = telemetryData.playhead.adPosition.time.toMillis()

    private val durationMs = telemetryData.linearAd.duration.value.toMillis()

    /**
     * Converted through toAdSource once here, so getAdType returns the same enum on every call.
     */
    private val adSource = telemetryData.linearAd.type.toAdSource()

    override fun getTypeName() = eventDelegate.getTypeName()

    override fun getAdIndex() = eventDelegate.getAdIndex()

    override fun getAd() = adDelegate.getAd()

    override fun getId() = eventDelegate.getId()

    override fun getSequence() = eventDelegate.getSequence()

    override fun getAdStartTime() = startTime

    override fun getAdPosition() = adPosition

    override fun getAdDuration() = durationMs

    override fun getAdBreakStartTime() = eventDelegate.getAdBreakStartTime()

    override fun getAdBreakDuration() = eventDelegate.getAdBreakDuration()

    override fun getAdType(): LinearAdAttributes.LinearAdType = adSource

    override fun getAdBreakKind(): AdBreakAttributes.AdBreakKind = eventDelegate.getAdBreakKind()
}

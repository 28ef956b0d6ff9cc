/*
 * Presents one linear-ad beacon event built from a CombinedTelemetry record. It implements several
 * telemetry interfaces and forwards each getter to one of four delegates made from that same
 * record. AdMetadataDelegate answers ad and ad-break questions, DurationDelegate gives start and
 * end times, ContentDelegate gives content, ad system and placement, and BeaconAttributeDelegate
 * gives label, status, code and type string. The record is passed where AdBreakTelemetry is
 * expected, so CombinedTelemetry is used through that type. Most values are read while the event
 * is built; start and end times are read on each call.
 */
package com.veltavo.adtech.sdk.telemetry.adbeacon

import com.veltavo.adtech.sdk.telemetry.BeaconTelemetry
import com.veltavo.adtech.sdk.telemetry.LinearAdAttributes
import com.veltavo.adtech.sdk.telemetry.DurationTelemetry
import com.veltavo.adtech.sdk.telemetry.PlaybackAttributes
import com.veltavo.adtech.sdk.telemetry.VastAdBeacon
import com.veltavo.adtech.sdk.telemetry.adbeacon.delegates.AdMetadataDelegate
import com.veltavo.adtech.sdk.telemetry.adbeacon.delegates.BeaconAttributeDelegate
import com.veltavo.adtech.sdk.telemetry.adbeacon.delegates.ContentDelegate
import com.veltavo.adtech.sdk.telemetry.adbeacon.delegates.DurationDelegate
import com.veltavo.adtech.sdk.telemetry.events.LinearAdBeaconEvent
import com.veltavo.adtech.ssaibeaconing.utils.datamodel.CombinedTelemetry

class AdBeaconEvent(
    private val telemetryData: CombinedTelemetry
) : LinearAdBeaconEvent.LinearAdBeaconAttributes,
    LinearAdAttributes,
    DurationTelemetry,
    PlaybackAttributes,
    BeaconTelemetry {

    private val adDelegate = AdMetadataDelegate(telemetryData)

    private val timingDelegate = DurationDelegate(telemetryData)

    private val contentDelegate = ContentDelegate(telemetryData)

    /**
     * Only the attribute part of the record is given to this delegate, and it supplies label,
     * status, code and the type string.
     */
    private val attributeDelegate = BeaconAttributeDelegate(telemetryData.attribute)

    /**
     * Converted once here and returned by getVastBeaconType. getBeaconType instead asks the
     * delegate, which converts the same beacon again on every call and returns the enum's string
     * value, so both getters describe the same beacon.
     */
    private val beaconType: VastAdBeacon.BeaconType = telemetryData.attribute.beacon.toBeaconType()

    override fun getLabel() = attributeDelegate.getLabel()

    override fun getAdSystemId() = contentDelegate.getAdSystemId()

    override fun getTypeName() = adDelegate.getTypeName()

    override fun getAdIndex() = adDelegate.getAdIndex()

    override fun getBeaconStatus() = attributeDelegate.getBeaconStatus()

    override fun getAd() = adDelegate.getAd()

    override fun getBeaconType() = attributeDelegate.getBeaconType()

    override fun getId() = adDelegate.getId()

    override fun getSequence() = adDelegate.getSequence()

    override fun getAdStartTime() = adDelegate.getAdStartTime()

    override fun getAdPosition() = adDelegate.getAdPosition()

    override fun getVastBeaconType(): VastAdBeacon.BeaconType = beaconType

    override fun getAdDuration() = adDelegate.getAdDuration()

    override fun getBeaconCode() = attributeDelegate.getBeaconCode()

    override fun getPlacement() = contentDelegate.getPlacement()

    /**
     * Start and end are not cached; DurationDelegate reads the playhead each time these are
     * called.
     */
    override fun getStartTime() = timingDelegate.getStartTime()

    override fun getAdBreakStartTime() = adDelegate.getAdBreakStartTime()

    override fun getAdBreakDuration() = adDelegate.getAdBreakDuration()

    override fun getAdType() = adDelegate.getAdType()

    override fun getContentId() = contentDelegate.getContentId()

    override fun getAdBreakKind() = adDelegate.getAdBreakKind()

    override fun getEndTime() = timingDelegate.getEndTime()
}

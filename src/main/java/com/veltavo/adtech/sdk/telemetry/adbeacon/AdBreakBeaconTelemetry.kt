/*
 * Presents an ad-break-level beacon event from an AdBreakTelemetry record. It has the same getter
 * shape as the linear-ad event but no per-ad position, duration or type. Break metadata comes from
 * BeaconDataDelegate, timing from DurationDelegate, content and placement from ContentDelegate,
 * and the label from BeaconTypeDelegate. Beacon status, type and code are read straight from the
 * record's attribute rather than through BeaconAttributeDelegate. The mapping is the same: status
 * is the attribute index and code is its type count.
 */
package com.veltavo.adtech.sdk.telemetry.adbeacon

import com.veltavo.adtech.sdk.telemetry.AdBreakAttributes
import com.veltavo.adtech.sdk.telemetry.DurationTelemetry
import com.veltavo.adtech.sdk.telemetry.Labeled
import com.veltavo.adtech.sdk.telemetry.PlaybackAttributes
import com.veltavo.adtech.sdk.telemetry.adbeacon.delegates.BeaconDataDelegate
import com.veltavo.adtech.sdk.telemetry.adbeacon.delegates.BeaconTypeDelegate
import com.veltavo.adtech.sdk.telemetry.adbeacon.delegates.ContentDelegate
import com.veltavo.adtech.sdk.telemetry.adbeacon.delegates.DurationDelegate
import com.veltavo.adtech.sdk.telemetry.events.AdBreakBeaconEvent
import com.veltavo.adtech.ssaibeaconing.utils.datamodel.AdBreakTelemetry

class AdBreakBeaconTelemetry(
    private val telemetryData: AdBreakTelemetry
) : AdBreakBeaconEvent.AdBreakBeaconAttributes,
    AdBreakAttributes,
    DurationTelemetry,
    PlaybackAttributes,
    Labeled {

    private val eventDelegate = BeaconDataDelegate(telemetryData)

    private val timingDelegate = DurationDelegate(telemetryData)

    private val contentDelegate = ContentDelegate(telemetryData)

    private val beaconTypeDelegate = BeaconTypeDelegate(telemetryData)

    override fun getLabel(): String = beaconTypeDelegate.getLabel()

    override fun getAdSystemId() = contentDelegate.getAdSystemId()

    override fun getTypeName() = eventDelegate.getTypeName()

    override fun getAdIndex() = eventDelegate.getAdIndex()

    override fun getBeaconStatus() = telemetryData.attribute.index

    /**
     * Converted from the beacon on every call, and the enum's string value is returned rather than
     * the enum itself.
     */
    override fun getBeaconType(): String = telemetryData.attribute.beacon.toBeaconType().value

    override fun getId() = eventDelegate.getId()

    override fun getSequence() = eventDelegate.getSequence()

    override fun getBeaconCode() = telemetryData.attribute.typeCount

    override fun getPlacement() = contentDelegate.getPlacement()

    /**
     * Read from the playhead on each call, unlike the break start time, which BeaconDataDelegate
     * captured when it was built.
     */
    override fun getStartTime() = timingDelegate.getStartTime()

    override fun getAdBreakStartTime() = eventDelegate.getAdBreakStartTime()

    override fun getAdBreakDuration() = eventDelegate.getAdBreakDuration()

    override fun getContentId() = contentDelegate.getContentId()

    override fun getAdBreakKind(): AdBreakAttributes.AdBreakKind = eventDelegate.getAdBreakKind()

    override fun getEndTime() = timingDelegate.getEndTime()
}

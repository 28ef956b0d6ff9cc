/*
 * Fills the linear ad beacon error attributes from a single AdTelemetry record. The ids, error
 * code, description, playhead start and end, and the beacon's status code and event come from the
 * data. All other fields are fixed values: -1 for positions, indexes, offsets and beaconStatus,
 * zero volume, PREROLL, STATIC and BACKGROUND.
 */
package com.veltavo.adtech.sdk.telemetry

import com.veltavo.adtech.sdk.telemetry.ErrorAwareTelemetry.ResultType
import com.veltavo.adtech.sdk.telemetry.adbeacon.toBeaconType
import com.veltavo.adtech.sdk.telemetry.events.LinearAdBeaconErrorEvent
import com.veltavo.adtech.ssaibeaconing.utils.datamodel.AdTelemetry
import com.ralranex.adtech.common.Ad
import com.ralranex.adtech.common.DurationUtils
import com.ralranex.adtech.common.Playhead

internal class SsaiTelemetryEvent(telemetryData: AdTelemetry) :
    LinearAdBeaconErrorEvent.LinearAdBeaconErrorAttributes {

    override val contentId = telemetryData.content.id
    override val detailsId = telemetryData.details.id
    override val contentType = PlaybackAttributes.PlaybackContentType.STATIC
    /**
     * For example, an errorCode of 404 gives ClientError(404), 503 gives ServerError(503) and 204
     * gives Success(204).
     */
    override val result = ResultType.ResultBase.create(telemetryData.errorCode)
    override val appState = AppState.BACKGROUND
    override val description = telemetryData.description

    override val position = -1
    override val startOffset = Playhead.fromMillis(-1)
    override val timeOffset = DurationUtils.fromMillis(-1)
    override val adType = LinearAdAttributes.LinearAdType.AD
    override val duration = Playhead.fromMillis(-1)
    override val volume = DurationUtils.fromSeconds(0.0)

    override val adBreakKind = AdBreakAttributes.AdBreakKind.PREROLL
    override val adIndex = -1
    override val breakIndex = -1
    override val beaconId = telemetryData.beaconId
    override val id = telemetryData.adId
    override val startTime = Playhead.fromMillis(telemetryData.playhead.start.millis)
    override val endTime = Playhead.fromMillis(telemetryData.playhead.end.millis)
    override val beaconEnum = telemetryData.beacon.event.toBeaconType()

    override val beaconStatus = -1
    /**
     * beaconCode carries the beacon's statusCode, while beaconStatus stays -1.
     */
    override val beaconCode = telemetryData.beacon.statusCode
    override val label = telemetryData.beacon.event.eventType.value
    override val beaconType = telemetryData.beacon.event.toBeaconType().typeName

    /**
     * This is a getter, so every read builds a new placeholder Ad with empty strings and empty
     * lists.
     */
    @Suppress("EmptyFunctionBlock")
    override val ad: Ad
        get() = Ad(null, "", "", mutableListOf(), null, null, mutableListOf())
}

package com.veltavo.adtech.ssaibeaconing.module

import com.veltavo.adtech.common.Timestamp
import com.veltavo.adtech.core.models.ads.AdPayload
import com.veltavo.adtech.core.modules.events.StreamEvent
import com.veltavo.adtech.ssaibeaconing.BeaconingTelemetry
import com.veltavo.adtech.ssaibeaconing.domain.Beacon
import com.veltavo.adtech.ssaibeaconing.domain.LinearAdBeacon
import com.veltavo.adtech.ssaibeaconing.model.BeaconData
import com.veltavo.adtech.ssaibeaconing.utils.countBeaconEvents
import com.veltavo.adtech.ssaibeaconing.utils.datamodel.AdTelemetry
import com.veltavo.adtech.ssaibeaconing.utils.datamodel.BeaconTelemetryAttribute
import com.veltavo.adtech.ssaibeaconing.utils.datamodel.ErrorDetails
import com.veltavo.adtech.ssaibeaconing.utils.datamodel.PlaybackDetails
import com.veltavo.adtech.ssaibeaconing.utils.datamodel.Playhead
import com.veltavo.adtech.ssaibeaconing.utils.datamodel.VideoContent
import io.reactivex.subjects.PublishSubject
import io.reactivex.disposables.Disposable
import io.reactivex.Observable
import timber.log.Timber

/**
 * Only failures and rejections reach telemetry. Because of withLatestFrom, an event is dropped if
 * streamEvent has not emitted yet, and it is paired with the latest playhead rather than the one
 * at send time.
 */
internal fun PublishSubject<BeaconEvent>.bindBeaconTelemetry(
    beaconTelemetry: BeaconingTelemetry,
    streamEvent: Observable<StreamEvent>,
): Disposable = filter { it is BeaconFailedToDispatch || it is BeaconResult.BeaconRejected }
    .withLatestFrom(streamEvent) { event: BeaconEvent, stream: StreamEvent -> event to stream }
    .subscribe {
        val (beaconEvent, streamEventElement) = it

        when (beaconEvent) {
            is BeaconFailedToDispatch -> {
                // localizedMessage can be null, so it falls back to an empty string.
                val errorMessage = beaconEvent.beaconResult.throwable.localizedMessage.orEmpty()
                // The stack trace is passed in the errorCode slot, which createBeaconError reports
                // as errorName.
                val stackTrace = beaconEvent.beaconResult.throwable.stackTraceToString()

                recordBeacon(
                    beaconEvent.beacon,
                    beaconEvent.beaconData,
                    errorMessage,
                    stackTrace,
                    streamEventElement,
                    beaconTelemetry,
                )
            }

            is BeaconResult.BeaconRejected ->
                recordBeacon(
                    beaconEvent.beacon,
                    beaconEvent.beaconData,
                    "",
                    "",
                    streamEventElement,
                    beaconTelemetry,
                )

            else -> Timber.d("Unfiltered Beacon events")
        }
    }

private fun recordBeacon(
    beacon: Beacon,
    beaconData: BeaconData,
    errorMessage: String,
    errorCode: String,
    beaconEvent: StreamEvent,
    beaconingTelemetry: BeaconingTelemetry,
) {
    // Events are counted only when the payload is an AdPayload.Ad and the beacon is a
    // LinearAdBeacon. Any other pairing records 0.
    val eventsCount = if (beaconData.events is AdPayload.Ad && beacon is LinearAdBeacon)
        beacon.countBeaconEvents(beaconData.events)
    else 0

    val beaconAttribute = BeaconTelemetryAttribute(
        beacon = beacon,
        index = beaconData.beaconIndex,
        typeCount = eventsCount,
    )

    val position = beaconEvent.playhead.contentPosition
    val streamPosition = beaconEvent.playhead.streamPosition

    // The ad break start and the content position are always recorded as 0 here.
    val playhead = Playhead(
        streamPosition = position,
        streamAdBreakStartPosition = Timestamp(milliseconds = 0),
        streamPlayheadPosition = streamPosition,
        contentPosition = Timestamp(milliseconds = 0),
    )

    val telemetryBeaconData = toBeaconData(
        beaconData,
        beaconAttribute,
        playhead,
        createBeaconError(errorMessage, errorCode)
    )

    beaconingTelemetry.record(telemetryBeaconData)
}

private fun createBeaconError(
    errorMessage: String,
    errorCode: String,
): ErrorDetails = object : ErrorDetails {
    // The numeric code is always -1, so the detail is carried only by message and errorName.
    override val errorCode: Int
        get() = -1
    override val message: String
        get() = errorMessage
    override val errorName: String
        get() = errorCode
}

private fun toBeaconData(
    beaconData: BeaconData,
    beaconTelemetryAttribute: BeaconTelemetryAttribute,
    position: Playhead,
    errorDetails: ErrorDetails,
): AdTelemetry = object : AdTelemetry, ErrorDetails by errorDetails {
    override val beaconId: String
        get() = beaconData.breakId

    // This is an empty string, not null, when beaconData has no adId.
    override val adId: String
        get() = beaconData.adId.orEmpty()

    override val beacon: BeaconTelemetryAttribute
        get() = beaconTelemetryAttribute

    override val playhead: Playhead
        get() = position

    // Each read builds a new VideoContent and PlaybackDetails from beaconData.
    override val content: VideoContent
        get() = VideoContent(beaconData.videoId)

    override val details: PlaybackDetails
        get() = PlaybackDetails(beaconData.playBackId)
}

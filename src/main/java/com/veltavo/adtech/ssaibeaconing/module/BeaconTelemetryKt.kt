/*
 * Turns beacon dispatch failures and server rejections into ad-beacon error telemetry.
 * bindBeaconTelemetry keeps only those two event kinds from the subject and pairs each with the
 * latest stream event. recordBeacon then builds the event count, a Playhead and an ErrorDetails
 * from each pair. toBeaconData wraps these in an AdTelemetry, which is passed to
 * reportAdBeaconError.
 */
package com.veltavo.adtech.ssaibeaconing.module

import com.veltavo.adtech.common.Timestamp
import com.veltavo.adtech.core.modules.events.StreamEvent
import com.veltavo.adtech.ssaibeaconing.BeaconingTelemetry
import com.veltavo.adtech.ssaibeaconing.domain.Beacon
import com.veltavo.adtech.ssaibeaconing.domain.LinearAdBeacon
import com.veltavo.adtech.ssaibeaconing.model.BeaconData
import com.veltavo.adtech.ssaibeaconing.utils.countBeaconEvents
import com.veltavo.adtech.ssaibeaconing.utils.datamodel.AdTelemetry
import com.veltavo.adtech.ssaibeaconing.utils.datamodel.BeaconTelemetryAttribute
import com.veltavo.adtech.ssaibeaconing.utils.datamodel.ErrorDetails
import com.veltavo.adtech.ssaibeaconing.utils.datamodel.Content
import com.veltavo.adtech.ssaibeaconing.utils.datamodel.Details
import com.veltavo.adtech.ssaibeaconing.utils.datamodel.Playhead
import io.reactivex.subjects.PublishSubject
import io.reactivex.disposables.Disposable
import io.reactivex.Observable
import timber.log.Timber

/**
 * The returned Disposable owns the subscription, and disposing it stops all reporting. Because of
 * withLatestFrom, beacon events emitted before streamEvent has emitted at least once are dropped,
 * not queued.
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
                // localizedMessage may be null, and orEmpty turns that into "".
                val errorMessage = beaconEvent.beaconResult.throwable.localizedMessage.orEmpty()
                // The full stack trace text goes in the errorCode argument of recordBeacon, so it
                // is reported as the telemetry errorName.
                val stackTrace = beaconEvent.beaconResult.throwable.stackTraceToString()

                // For dispatch failures the report carries both the exception message and its
                // stack trace.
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

/**
 * errorCode is a string, and for dispatch failures it holds a stack trace. createBeaconError
 * exposes it as errorName, while the numeric code is fixed.
 */
private fun recordBeacon(
    beacon: Beacon,
    beaconData: BeaconData,
    errorMessage: String,
    errorCode: String,
    beaconEvent: StreamEvent,
    beaconingTelemetry: BeaconingTelemetry,
) {
    // Events are counted only when the beacon data has the ad's events and the beacon is a
    // LinearAdBeacon. Any other pairing records 0.
    val eventsCount = if (beaconData.events != null && beacon is LinearAdBeacon)
        countBeaconEvents(beacon, beaconData.events)
    else 0

    // typeCount is the counted number of events for linear ad beacons with event data, and 0 in
    // every other case.
    val beaconAttribute = BeaconTelemetryAttribute(
        beacon = beacon,
        index = beaconData.beaconIndex,
        typeCount = eventsCount,
    )

    // Both positions come from the same stream event, so they describe the playhead when the
    // result arrived, not when the beacon was sent.
    val position = beaconEvent.playbackPosition.contentPosition
    val streamPosition = beaconEvent.playbackPosition.streamPosition

    // The ad break start is always recorded as 0 here.
    val playhead = Playhead(
        streamPosition = streamPosition,
        streamBreakStartPosition = Timestamp(milliseconds = 0),
        streamAdStartPosition = streamPosition,
        contentPosition = position,
    )

    // The error details are merged into the telemetry object by delegation, so the report carries
    // the beacon fields and the error fields together.
    val telemetryBeaconData = toBeaconData(
        beaconData,
        beaconAttribute,
        playhead,
        createBeaconError(errorMessage, errorCode)
    )

    // This is the only reporting call. Rejections and dispatch failures both go through it and
    // differ only in their message and error name.
    beaconingTelemetry.reportAdBeaconError(telemetryBeaconData)
}

/**
 * The numeric errorCode is always -1. For a failure, message holds the exception text and
 * errorName holds the stack trace. For a rejection, both are "".
 */
private fun createBeaconError(
    errorMessage: String,
    errorCode: String,
): ErrorDetails = object : ErrorDetails {
    override val errorCode: Int
        get() = -1
    override val message: String
        get() = errorMessage
    override val errorName: String
        get() = errorCode
}

/**
 * The errorCode, message and errorName members are forwarded to errorDetails. The remaining
 * members read from beaconData on each access.
 */
private fun toBeaconData(
    beaconData: BeaconData,
    beaconTelemetryAttribute: BeaconTelemetryAttribute,
    position: Playhead,
    errorDetails: ErrorDetails,
): AdTelemetry = object : AdTelemetry, ErrorDetails by errorDetails {
    // The beacon id reported is the ad break id, so every beacon in the same break shares it.
    override val beaconId: String
        get() = beaconData.breakId

    // A missing ad id is reported as "".
    override val adId: String
        get() = beaconData.adId.orEmpty()

    override val beacon: BeaconTelemetryAttribute
        get() = beaconTelemetryAttribute

    override val playhead: Playhead
        get() = position

    // Each read builds a new Content and Details from beaconData.
    override val content: Content
        get() = Content(beaconData.videoId)

    override val details: Details
        get() = Details(playBackId = beaconData.playBackId)
}

/*
 * Turns Freewheel video view beacon callbacks into telemetry events. Each callback builds one
 * combined attribute object from the view data, the stream event playhead and the beacon request
 * label. Every request produces a VideoViewRequestEvent. A response produces a
 * VideoViewErrorResponseEvent only when its code maps to a ResultVariant. Both kinds of event go
 * to the dispatcher's listener, and the nested classes assemble their interfaces through Kotlin
 * delegation instead of copying fields.
 */
package com.veltavo.adtech.sdk.videoview.telemetry

import com.veltavo.adtech.core.modules.events.StreamEventData
import com.veltavo.adtech.core.modules.events.VideoViewData
import com.veltavo.adtech.freewheel.videoview.VideoViewBeaconListener
import com.veltavo.adtech.freewheel.videoview.domain.FreewheelBeacon
import com.veltavo.adtech.sdk.telemetry.AppState
import com.veltavo.adtech.sdk.telemetry.DurationTelemetry
import com.veltavo.adtech.sdk.telemetry.Labeled
import com.veltavo.adtech.sdk.telemetry.PlaybackAttributes
import com.veltavo.adtech.sdk.telemetry.ErrorAwareTelemetry.ResultType
import com.veltavo.adtech.sdk.telemetry.TelemetryDispatcher
import com.veltavo.adtech.sdk.telemetry.attributes.ContentPlaybackAttributes
import com.veltavo.adtech.sdk.telemetry.attributes.HttpRequestAttributes
import com.veltavo.adtech.sdk.telemetry.attributes.PlayheadAttributes
import com.veltavo.adtech.sdk.telemetry.attributes.toStreamingManifestType
import com.veltavo.adtech.sdk.videoview.telemetry.events.VideoViewAttributes
import com.veltavo.adtech.sdk.videoview.telemetry.events.VideoViewErrorResponseEvent
import com.veltavo.adtech.sdk.videoview.telemetry.events.VideoViewRequestEvent
import com.ralranex.adtech.common.Playhead

class TelemetryBeaconAdapter(
    private val telemetry: TelemetryDispatcher
) : VideoViewBeaconListener {

    override fun onBeaconRequest(
        data: VideoViewData,
        streamEventData: StreamEventData,
        beacon: FreewheelBeacon
    ) {
        val attributes = createAttributes(data, streamEventData, beacon)
        telemetry.listener.onEvent(VideoViewRequestEvent(attributes))
    }

    override fun onBeaconResponse(
        data: VideoViewData,
        streamEventData: StreamEventData,
        beacon: FreewheelBeacon,
        responseCode: Int
    ) {
        // Attributes are built before the result check, so they are computed even when no event
        // ends up being sent.
        val attributes = createAttributes(data, streamEventData, beacon)

        // Only an error event will be sent
        val resultType = ResultType.ResultBase.create(responseCode)
        if (resultType is ResultType.ResultVariant) {
            val event = VideoViewErrorResponseEvent(
                BeaconResultAttributes(
                    result = resultType,
                    videoViewAttributes = attributes
                )
            )
            telemetry.listener.onEvent(event)
        }
    }

    private fun createAttributes(
        data: VideoViewData,
        streamEventData: StreamEventData,
        beacon: FreewheelBeacon
    ): VideoViewAttributes {

        // Playback fields come from the view data, with the stream type converted to a manifest
        // type. startTime is taken from the stream position and endTime from the content position,
        // each converted by Playhead.toMillis.
        return CombinedVideoViewAttributes(
            playbackAttributes = ContentPlaybackAttributes(
                playbackId = data.playbackId,
                contentId = data.videoId,
                contentType = data.streamType.toStreamingManifestType()
            ),
            playheadAttributes = PlayheadAttributes(
                startTime = Playhead.toMillis(streamEventData.playhead.streamPosition.value),
                endTime = Playhead.toMillis(streamEventData.playhead.contentPosition.value)
            ),
            httpRequestAttributes = HttpRequestAttributes(beacon.request.label)
        )
    }

    /**
     * Implements VideoViewAttributes purely through delegation: each of the three parent
     * interfaces is served by the matching argument, so the class holds no state of its own.
     */
    internal class CombinedVideoViewAttributes(
        playbackAttributes: PlaybackAttributes,
        playheadAttributes: DurationTelemetry,
        httpRequestAttributes: Labeled
    ) : VideoViewAttributes,
        PlaybackAttributes by playbackAttributes,
        DurationTelemetry by playheadAttributes,
        Labeled by httpRequestAttributes

    /**
     * Reuses an existing VideoViewAttributes for the label, playback and duration parts and adds
     * the error result, so the error event keeps the full beacon context.
     */
    internal class BeaconResultAttributes(
        override val result: ResultType.ResultVariant,
        videoViewAttributes: VideoViewAttributes
    ) : VideoViewErrorResponseEvent.VideoViewErrorAttributes,
        Labeled by videoViewAttributes,
        PlaybackAttributes by videoViewAttributes,
        DurationTelemetry by videoViewAttributes {

        /**
         * Every beacon error is reported under the BACKGROUND app state.
         */
        override val category: AppState = AppState.BACKGROUND
    }
}

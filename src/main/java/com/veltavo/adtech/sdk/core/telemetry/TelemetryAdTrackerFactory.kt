/*
 * Turns playback ad hooks into telemetry events sent through the dispatcher's listener.
 * createAdTracker wraps a PlaybackStream in a StreamContext, which builds the playback attributes
 * once; createEmitter then builds one LinearAdTracker per linear ad range, which builds the ad
 * break and linear ad attributes once, when it is constructed. Each hook call combines those fixed
 * attributes with playhead attributes made from the playhead passed in, and sends exactly one
 * event. The nested trackers share the factory's listener and their context's playback attributes.
 */
package com.veltavo.adtech.sdk.core.telemetry

import com.veltavo.adtech.sdk.core.domain.AdRange.AdBreakRange.AdBreakPlacement
import com.veltavo.adtech.sdk.core.domain.AdRange.LinearAdRange
import com.veltavo.adtech.sdk.core.domain.AdRange.LinearAdRange.LinearAdCategory
import com.veltavo.adtech.sdk.core.domain.PlaybackAdTrackerFactory
import com.veltavo.adtech.sdk.core.domain.PlaybackAdTrackerFactory.LinearAdEmitterFactory
import com.veltavo.adtech.sdk.core.domain.PlaybackAdTrackerFactory.LinearAdEventEmitter
import com.veltavo.adtech.sdk.core.domain.PlaybackStream
import com.veltavo.adtech.sdk.telemetry.AdBreakAttributes.AdBreakStreamPosition
import com.veltavo.adtech.sdk.telemetry.LinearAdAttributes
import com.veltavo.adtech.sdk.telemetry.PlaybackAttributes
import com.veltavo.adtech.sdk.telemetry.DurationTelemetry
import com.veltavo.adtech.sdk.telemetry.TelemetryDispatcher
import com.veltavo.adtech.sdk.telemetry.attributes.AdBreakAttributesImpl
import com.veltavo.adtech.sdk.telemetry.attributes.LinearAdAttributesImpl
import com.veltavo.adtech.sdk.telemetry.attributes.PlaybackAttributesImpl
import com.veltavo.adtech.sdk.telemetry.attributes.PlayheadAttributesImpl
import com.veltavo.adtech.sdk.telemetry.events.AdBreakCompletedEvent
import com.veltavo.adtech.sdk.telemetry.events.AdBreakEvent
import com.veltavo.adtech.sdk.telemetry.events.AdBreakSkippedEvent
import com.veltavo.adtech.sdk.telemetry.events.AdBreakStartedEvent
import com.veltavo.adtech.sdk.telemetry.events.LinearAdCompletedEvent
import com.veltavo.adtech.sdk.telemetry.events.LinearAdEvent
import com.veltavo.adtech.sdk.telemetry.events.LinearAdFirstQuartileEvent
import com.veltavo.adtech.sdk.telemetry.events.LinearAdHeartbeatEvent
import com.veltavo.adtech.sdk.telemetry.events.LinearAdMidpointEvent
import com.veltavo.adtech.sdk.telemetry.events.LinearAdSkippedEvent
import com.veltavo.adtech.sdk.telemetry.events.LinearAdStartedEvent
import com.veltavo.adtech.sdk.telemetry.events.LinearAdThirdQuartileEvent
import com.ralranex.adtech.common.Playhead
import com.ralranex.adtech.common.Milliseconds

internal class TelemetryAdTrackerFactory(
    private val telemetry: TelemetryDispatcher
) : PlaybackAdTrackerFactory {

    /**
     * Read once when the factory is constructed; every tracker this factory creates sends its
     * events to this same value.
     */
    val telemetryBuilder = telemetry.listener

    /**
     * The return type is narrowed to StreamContext. Callers that hold this object as a
     * PlaybackAdTrackerFactory only see LinearAdEmitterFactory.
     */
    override fun createAdTracker(stream: PlaybackStream): StreamContext {
        return StreamContext(stream)
    }

    /**
     * An inner class, so its trackers reach the enclosing factory's telemetryBuilder. The stream's
     * ids and manifest flag are copied into attributes at construction, so every event from this
     * context carries the same playback attributes.
     */
    internal inner class StreamContext(stream: PlaybackStream) : LinearAdEmitterFactory {

        private val streamAttributes = PlaybackAttributesImpl(
            contentId = stream.contentId,
            playbackId = stream.playbackId,
            streamingManifestType = when (stream.isManifestDynamic) {
                // The when covers both Boolean values, so it needs no else. For example, a dynamic
                // manifest maps to DYNAMIC.
                true -> PlaybackAttributes.PlaybackContentType.DYNAMIC
                false -> PlaybackAttributes.PlaybackContentType.STATIC
            }
        )

        /**
         * Each call builds a new tracker, even for a range that was passed before. The tracker
         * keeps no per-event state, only the attributes built in its constructor.
         */
        override fun createEmitter(linearAdRange: LinearAdRange): LinearAdEventEmitter {
            return LinearAdTracker(linearAdRange)
        }

        internal inner class LinearAdTracker(private val linearAdRange: LinearAdRange) : LinearAdEventEmitter {

            /**
             * Built from the range's breakRange and shared by every ad break event and linear ad
             * event this tracker sends. breakId takes the break's id, while id takes the break's
             * name.
             */
            val adBreakAttributes = AdBreakAttributesImpl(
                breakId = linearAdRange.breakRange.id,
                typeIndex = linearAdRange.breakRange.adIndex,
                adBreakType = mapAdBreakPosition(linearAdRange.breakRange.position),
                adBreakStartPosition = linearAdRange.breakRange.startTime,
                adBreakDuration = linearAdRange.breakRange.durationMs,
                adCount = linearAdRange.breakRange.adCount,
                id = linearAdRange.breakRange.name
            )

            /**
             * Embeds adBreakAttributes, so it must stay below that property: property initializers
             * run top to bottom.
             */
            val linearAdAttributes = LinearAdAttributesImpl(
                ad = linearAdRange.ad,
                adIndexInBreak = linearAdRange.adIndex,
                adStartPosition = linearAdRange.startTime,
                adDuration = linearAdRange.durationMs,
                linearAdType = mapLinearAdType(linearAdRange.adCategory),
                adBreakAttributes = adBreakAttributes
            )

            /**
             * Linear ad hooks attach the linear ad attributes, and ad break hooks attach only the
             * break attributes. Repeated calls are not filtered, so each call sends another event.
             */
            override fun onLinearAdStart(playhead: Milliseconds) {
                telemetryBuilder.onEvent(
                    LinearAdStartedEvent(attributes = createLinearAdEventAttributes(playhead))
                )
            }

            override fun onLinearAdComplete(playhead: Milliseconds) {
                telemetryBuilder.onEvent(
                    LinearAdCompletedEvent(attributes = createLinearAdEventAttributes(playhead))
                )
            }

            /**
             * Every tracker in a break can send break events. The break data comes from
             * linearAdRange.breakRange, so trackers for ads in the same break report the same
             * break attributes.
             */
            override fun onAdBreakStart(playhead: Milliseconds) {
                telemetryBuilder.onEvent(
                    AdBreakStartedEvent(attributes = createAdBreakEventAttributes(playhead))
                )
            }

            override fun onAdBreakComplete(playhead: Milliseconds) {
                telemetryBuilder.onEvent(
                    AdBreakCompletedEvent(attributes = createAdBreakEventAttributes(playhead))
                )
            }

            override fun onAdBreakSkip(playhead: Milliseconds) {
                telemetryBuilder.onEvent(
                    AdBreakSkippedEvent(attributes = createAdBreakEventAttributes(playhead))
                )
            }

            override fun onLinearAdSkip(playhead: Milliseconds) {
                telemetryBuilder.onEvent(
                    LinearAdSkippedEvent(attributes = createLinearAdEventAttributes(playhead))
                )
            }

            override fun onLinearAdFirstQuartile(playhead: Milliseconds) {
                telemetryBuilder.onEvent(
                    LinearAdFirstQuartileEvent(attributes = createLinearAdEventAttributes(playhead))
                )
            }

            override fun onLinearAdMidpoint(playhead: Milliseconds) {
                telemetryBuilder.onEvent(
                    LinearAdMidpointEvent(attributes = createLinearAdEventAttributes(playhead))
                )
            }

            override fun onLinearAdThirdQuartile(playhead: Milliseconds) {
                telemetryBuilder.onEvent(
                    LinearAdThirdQuartileEvent(attributes = createLinearAdEventAttributes(playhead))
                )
            }

            /**
             * A progress call is reported as a heartbeat event, not as a separate progress event
             * type.
             */
            override fun onLinearAdProgress(playhead: Milliseconds) {
                telemetryBuilder.onEvent(
                    LinearAdHeartbeatEvent(attributes = createLinearAdEventAttributes(playhead))
                )
            }

            /**
             * Builds a new wrapper on each call. Only the playhead part changes between calls; the
             * break and playback attributes are the shared instances.
             */
            fun createAdBreakEventAttributes(
                playhead: Milliseconds
            ): AdBreakEvent.AdBreakAttributes {
                return AdBreakEventAttributesImpl(
                    adBreakAttributes = adBreakAttributes,
                    playbackAttributes = streamAttributes,
                    playheadAttributes = createPlayheadAttributes(playhead)
                )
            }

            /**
             * Same shape as createAdBreakEventAttributes, but it carries the linear ad attributes,
             * which already include the break attributes.
             */
            fun createLinearAdEventAttributes(
                playhead: Milliseconds
            ): LinearAdEvent.LinearAdAttributes {
                return LinearAdEventAttributesImpl(
                    linearAdAttributes = linearAdAttributes,
                    playbackAttributes = streamAttributes,
                    playheadAttributes = createPlayheadAttributes(playhead)
                )
            }

            /**
             * The stream position is the playhead passed with the event, not the ad's start
             * position. The content position is the ad range's break offset.
             */
            fun createPlayheadAttributes(
                playhead: Milliseconds
            ): DurationTelemetry {
                // For example, a hook called with 12000 ms gives streamPosition Playhead(12000).
                // contentPosition stays the same for every event from this tracker, whatever
                // playhead is passed.
                return PlayheadAttributesImpl(
                    streamPosition = Playhead(playhead.value),
                    contentPosition = linearAdRange.contentDuration
                )
            }

            /**
             * A one-to-one mapping from domain placement to telemetry position. Because this is a
             * when expression with no else branch, adding a placement without adding a branch here
             * fails to compile.
             */
            fun mapAdBreakPosition(position: AdBreakPlacement): AdBreakStreamPosition {
                return when (position) {
                    AdBreakPlacement.PREROLL -> AdBreakStreamPosition.PREROLL
                    AdBreakPlacement.MIDROLL -> AdBreakStreamPosition.MIDROLL
                    AdBreakPlacement.POSTROLL -> AdBreakStreamPosition.POSTROLL
                }
            }

            /**
             * A one-to-one mapping from domain category to telemetry ad type. As with
             * mapAdBreakPosition, a new category needs its own branch here before the code
             * compiles.
             */
            fun mapLinearAdType(category: LinearAdCategory): LinearAdAttributes.LinearAdType {
                return when (category) {
                    LinearAdCategory.AD -> LinearAdAttributes.LinearAdType.AD
                    LinearAdCategory.FILLER -> LinearAdAttributes.LinearAdType.FILLER
                    LinearAdCategory.KIDS_BUMPER -> LinearAdAttributes.LinearAdType.KIDS_BUMPER
                    LinearAdCategory.SPONSOR -> LinearAdAttributes.LinearAdType.SPONSOR
                }
            }
        }
    }
}

/*
 * Turns the ad SDK's failure reports and user interactions into telemetry events and hands each
 * one to the dispatcher's listener. Every error report first builds a shared bundle of error,
 * playback and playhead attributes through createCommonAttributes, then wraps that bundle in an
 * event type specific to the failure. The slow-load report adds linear-ad and ad-break attributes
 * on top of that bundle. Interactions take a separate path through buildInteractionAttributes,
 * which pairs the payload's fields with playback attributes. The nested data classes use Kotlin
 * interface delegation so that one payload object exposes several attribute interfaces.
 */
package com.veltavo.adtech.sdk.brightline.telemetry

import com.veltavo.adtech.sdk.brightline.BrightLineTracker
import com.veltavo.adtech.sdk.brightline.BrightLineTracker.InteractionPayload
import com.veltavo.adtech.sdk.brightline.observables.models.AdBreakEvent
import com.veltavo.adtech.sdk.playerservices.PlaybackMapper
import com.veltavo.adtech.sdk.playerservices.toLinearAdInfo
import com.veltavo.adtech.sdk.telemetry.AdBreakAttributes.AdBreakStreamPosition
import com.veltavo.adtech.sdk.telemetry.AppState
import com.veltavo.adtech.sdk.telemetry.DurationTelemetry
import com.veltavo.adtech.sdk.telemetry.EventDescriptor
import com.veltavo.adtech.sdk.telemetry.LinearAdAttributes
import com.veltavo.adtech.sdk.telemetry.PlaybackAttributes
import com.veltavo.adtech.sdk.telemetry.TelemetryDispatcher
import com.veltavo.adtech.sdk.telemetry.TelemetryMarker
import com.veltavo.adtech.sdk.telemetry.attributes.AdBreakAttributesImpl
import com.veltavo.adtech.sdk.telemetry.attributes.LinearAdAttributesImpl
import com.veltavo.adtech.sdk.telemetry.attributes.ErrorAttributesImpl
import com.veltavo.adtech.sdk.telemetry.attributes.InteractionEventAttributesImpl
import com.veltavo.adtech.sdk.telemetry.attributes.PlaybackAttributesImpl
import com.veltavo.adtech.sdk.telemetry.attributes.PlayheadAttributesImpl
import com.veltavo.player.common.models.Playable
import com.veltavo.player.common.models.timeline.vastdata.AdBreakData
import com.ralranex.adtech.common.Duration
import com.ralranex.adtech.common.Playhead
import timber.log.Timber

class BrightLineTelemetryReporter(
    telemetry: TelemetryDispatcher
) : BrightLineTracker {

    /**
     * Read once at construction. If the dispatcher's listener is later replaced, this reporter
     * keeps sending to the one captured here.
     */
    val eventSink: TelemetryDispatcher.TelemetryListener = telemetry.listener

    override fun reportSdkLoadError(
        message: String,
        playable: Playable,
        currentContentPlayheadPosition: Long,
        currentStreamPlayheadPosition: Long,
        playbackId: String
    ) {
        // Takes the message plus the common attributes, with nothing specific to the ad. The web
        // view, ad unavailable and manifest unavailable reports below follow the same shape and
        // differ only in the event class they build.
        val event = BrightLineSdkErrorEvent(
            message,
            createCommonAttributes(
                playbackId,
                playable,
                currentStreamPlayheadPosition,
                currentContentPlayheadPosition
            )
        )

        Timber.d(
            "BrightLineViewModel",
            "M: logErrorWhenInitializinggBrightlineSDK; MS:Payload $event ",
        )
        // Each report method sends exactly one event per call, with no filtering or deduplication.
        eventSink.onEvent(event)
    }

    override fun reportSlowAdLoad(
        message: String,
        playable: Playable,
        brightLineAd: AdBreakEvent.AdBreakStart,
        currentContentPlayheadPosition: Long,
        currentStreamPlayheadPosition: Long,
        playbackId: String
    ) {
        // This is the raw difference of the two positions, so 30000 and 45000 give 15000. Duration
        // wraps that difference unchanged, while the start position goes through
        // Playhead.fromMillis.
        val adDuration = brightLineAd.endPosition - brightLineAd.startPosition
        // Built before the ad attributes, because the load-time attributes wrap this bundle and
        // delegate all of its shared members to it.
        val errorDefaultAttributes = createCommonAttributes(
            playbackId,
            playable,
            currentStreamPlayheadPosition,
            currentContentPlayheadPosition
        )
        // Ad-level values come from the event itself, the ad break's start, duration and child
        // count come from adBreak, and the break's type and id come from adBreakData. typeIndex is
        // always fixed at -1 here.
        val attributes = BrightLineAdLoadTimeErrorEventAttributes(
            linearAdAttributes = LinearAdAttributesImpl(
                ad = brightLineAd.adData.toLinearAdInfo(),
                adIndexInBreak = brightLineAd.adIndex,
                adStartPosition = Playhead.fromMillis(brightLineAd.startPosition),
                adDuration = Duration(adDuration),
                linearAdType = LinearAdAttributes.LinearAdType.AD,
                adBreakAttributes = AdBreakAttributesImpl(
                    adBreakStartPosition = Playhead.fromMillis(brightLineAd.adBreak.startTime),
                    adBreakDuration = Duration(brightLineAd.adBreak.duration),
                    adBreakType = mapAdBreakType(brightLineAd.adBreakData.type),
                    typeIndex = -1,
                    adCount = brightLineAd.adBreak.children.size,
                    id = brightLineAd.adBreakData.id,
                    breakId = "",
                ),
            ),
            brightLineErrorEventAttributes = errorDefaultAttributes
        )

        // The message travels on the event beside the attributes, not inside them.
        val event = BrightLineAdLoadTimeErrorEvent(message, attributes)
        eventSink.onEvent(event)
    }

    override fun reportWebViewError(
        message: String,
        playable: Playable,
        currentContentPlayheadPosition: Long,
        currentStreamPlayheadPosition: Long,
        playbackId: String
    ) {
        val event = BrightLineWebViewErrorEvent(
            message,
            createCommonAttributes(
                playbackId,
                playable,
                currentStreamPlayheadPosition,
                currentContentPlayheadPosition
            ))
        eventSink.onEvent(event)
    }

    override fun reportAdUnavailableError(
        message: String,
        playable: Playable,
        currentContentPlayheadPosition: Long,
        currentStreamPlayheadPosition: Long,
        playbackId: String
    ) {
        val event = BrightLineAdUnavailableErrorEvent(
            message,
            createCommonAttributes(
                playbackId,
                playable,
                currentStreamPlayheadPosition,
                currentContentPlayheadPosition
            )
        )
        eventSink.onEvent(event)
    }

    override fun reportManifestUnavailableError(
        message: String,
        playable: Playable,
        currentContentPlayheadPosition: Long,
        currentStreamPlayheadPosition: Long,
        playbackId: String
    ) {
        val event = BrightLineManifestUnavailableErrorEvent(
            message,
            createCommonAttributes(playbackId, playable, currentStreamPlayheadPosition, currentContentPlayheadPosition)
        )

        eventSink.onEvent(event)
    }

    /**
     * The copy and the attributes are built from the same payload, so a field added to
     * InteractionPayload needs handling in both places before it can reach telemetry.
     */
    override fun trackInteraction(playable: Playable, adInteractionPayload: InteractionPayload) {
        // Copy of the payload; the fifth constructor parameter is left at its default value
        val interactionPayload = InteractionPayload(
            adInteractionPayload.playbackId,
            adInteractionPayload.contentType,
            adInteractionPayload.elementType,
            adInteractionPayload.elementTypeSubType,
            action = adInteractionPayload.action,
            element = adInteractionPayload.element,
            location = adInteractionPayload.location,
            locationPosition = adInteractionPayload.locationPosition,
            personalized = adInteractionPayload.personalized,
            screenName = adInteractionPayload.screenName,
            screenURI = adInteractionPayload.screenURI,
            targetURI = adInteractionPayload.targetURI,
            targetText = adInteractionPayload.targetText
        )

        // The playback id in the attributes comes from the payload's playbackId, not from a
        // separate parameter as in the error reports.
        val event = BrightLineSdkEvent(
            "",
            buildInteractionAttributes(playable, interactionPayload)
        )
        Timber.d(
            "BrightLineViewModel",
            "M: logAdClickWhenUserInteractsWithSDK; MS:Payload $event ",
        )
        eventSink.onEvent(event)
    }

    /**
     * Takes the stream position before the content position, the reverse of the report methods'
     * parameter order. Every caller passes the values in this order. Both positions are
     * milliseconds converted through Playhead.fromMillis. appState is always BACKGROUND, whatever
     * the app's actual state.
     */
    internal fun createCommonAttributes(
        playbackId: String,
        playable: Playable,
        streamPositionMs: Long,
        contentPositionMs: Long
    ): BrightLineErrorEventAttributes =
        BrightLineErrorEventAttributes(
            errorAttributes = ErrorAttributesImpl(appState = AppState.BACKGROUND),
            playbackAttributes = PlaybackAttributesImpl(
                playable.contentId,
                playbackId,
                PlaybackMapper.toPlaybackType(playable)
            ),
            playheadAttributes = PlayheadAttributesImpl(
                streamPosition = Playhead.fromMillis(streamPositionMs),
                contentPosition = Playhead.fromMillis(contentPositionMs)
            ),
        )

    /**
     * The payload fields are passed by position, and targetText comes before targetURI here. Since
     * both are likely strings, reordering these arguments would not fail to compile; it would
     * silently put each value into the other field.
     */
    fun buildInteractionAttributes(
        playable: Playable,
        adInteractionPayload: InteractionPayload
    ): BrightLineInteractionEventAttributes =
        BrightLineInteractionEventAttributes(
            interactionSharedAttributes = InteractionEventAttributesImpl(
                adInteractionPayload.contentType,
                adInteractionPayload.elementType,
                adInteractionPayload.elementTypeSubType,
                adInteractionPayload.action,
                adInteractionPayload.element,
                adInteractionPayload.location,
                adInteractionPayload.locationPosition,
                adInteractionPayload.personalized,
                adInteractionPayload.screenName,
                adInteractionPayload.screenURI,
                adInteractionPayload.targetText,
                adInteractionPayload.targetURI
            ),
            playbackAttributes = PlaybackAttributesImpl(
                playable.contentId,
                adInteractionPayload.playbackId,
                PlaybackMapper.toPlaybackType(playable)
            )
        )

    /**
     * Each interface's members are forwarded to the matching constructor field, so the event
     * consumer sees one object while the values stay in their separate implementations. As a data
     * class, its equality compares the three fields.
     */
    internal data class BrightLineErrorEventAttributes(
        val errorAttributes: EventDescriptor,
        val playbackAttributes: PlaybackAttributes,
        val playheadAttributes: DurationTelemetry,
    ) : BrightLineAttributes,
        EventDescriptor by errorAttributes,
        PlaybackAttributes by playbackAttributes,
        DurationTelemetry by playheadAttributes

    /**
     * Layers linear-ad data over an existing BrightLineAttributes bundle, typically the one from
     * createCommonAttributes. Members of both interfaces resolve through delegation to the two
     * fields.
     */
    internal data class BrightLineAdLoadTimeErrorEventAttributes(
        val linearAdAttributes: LinearAdAttributes,
        val brightLineErrorEventAttributes: BrightLineAttributes
    ) : BrightLineAdLoadTimeErrorEvent.AdLoadTimeAttributes,
        BrightLineAttributes by brightLineErrorEventAttributes,
        LinearAdAttributes by linearAdAttributes

    /**
     * Public, unlike the error attribute classes, because buildInteractionAttributes is public and
     * returns this type.
     */
    data class BrightLineInteractionEventAttributes(
        val interactionSharedAttributes: TelemetryMarker,
        val playbackAttributes: PlaybackAttributes,
    ): BrightLineInteractionAttributes,
        PlaybackAttributes by playbackAttributes,
        TelemetryMarker by interactionSharedAttributes

    /**
     * The when is used as an expression, so it must cover every enum constant. Adding a new
     * AdBreakType will therefore fail to compile until it gets a mapping here.
     */
    fun mapAdBreakType(adBreakType: AdBreakData.AdBreakType): AdBreakStreamPosition = when (adBreakType) {
        AdBreakData.AdBreakType.PREROLL -> AdBreakStreamPosition.PREROLL
        AdBreakData.AdBreakType.MIDROLL -> AdBreakStreamPosition.MIDROLL
        AdBreakData.AdBreakType.POSTROLL -> AdBreakStreamPosition.POSTROLL
        // An unknown break type is reported as PREROLL, so in telemetry it looks the same as a
        // real preroll.
        AdBreakData.AdBreakType.UNKNOWN -> AdBreakStreamPosition.PREROLL
    }
}

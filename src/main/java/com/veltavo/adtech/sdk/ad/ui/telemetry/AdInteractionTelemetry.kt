/*
 * Turns ad UI interaction callbacks into telemetry events. onAdInteraction merges the playable and
 * the interaction payload into an InteractionAttributes via buildInteractionAttributes, wraps it
 * in an AdUiSdkEvent, logs it and hands it to the dispatcher's listener. InteractionAttributes
 * presents the interaction and playback fields as one AdUiEventAttributes by delegating each
 * interface to one of its two parts.
 */
package com.veltavo.adtech.sdk.ad.ui.telemetry

import com.veltavo.adtech.sdk.ad.ui.telemetry.events.AdUiEventAttributes
import com.veltavo.adtech.sdk.ad.ui.telemetry.events.AdUiSdkEvent
import com.veltavo.adtech.sdk.playerservices.PlaybackMapper
import com.veltavo.adtech.sdk.telemetry.AdMetadata
import com.veltavo.adtech.sdk.telemetry.PlaybackAttributes
import com.veltavo.adtech.sdk.telemetry.TelemetryDispatcher
import com.veltavo.adtech.sdk.telemetry.TelemetryMarker
import com.veltavo.adtech.sdk.telemetry.attributes.InteractionEventAttributesImpl
import com.veltavo.adtech.sdk.telemetry.attributes.PlaybackAttributesImpl
import com.veltavo.player.common.models.Playable
import com.ralranex.adtech.ad.ui.AdInteractionListener
import timber.log.Timber

class AdInteractionTelemetry(
    private val telemetry: TelemetryDispatcher?
) : AdInteractionListener {
    override fun onAdInteraction(playable: Playable, adInteractionPayload: AdInteractionListener.AdInteractionPayload) {
        buildInteractionAttributes(playable, adInteractionPayload).let {
            AdUiSdkEvent(
                message = "",
                attributes = it
            ).apply {
                Timber.tag("ServerSideAdViewModel").d("M: logAdClickWhenUserInteractsWithSDK; MS:Payload $this ")
                // If the dispatcher or its listener is null, the event is still built and logged
                // but goes nowhere.
                telemetry?.listener?.onEvent(this)
            }
        }
    }

    /**
     * The action is always CLICK, whatever the payload carries; contentId and the manifest type
     * come from the playable, while playbackId and every other field come from the payload.
     */
    fun buildInteractionAttributes(
        playable: Playable,
        adInteractionPayload: AdInteractionListener.AdInteractionPayload
    ): AdUiEventAttributes =
        InteractionAttributes(
            interactionSharedAttributes = InteractionEventAttributesImpl(
                contentType = adInteractionPayload.contentType,
                elementType = adInteractionPayload.elementType,
                elementTypeSubType = adInteractionPayload.elementTypeSubType,
                action = AdMetadata.CLICK,
                element = adInteractionPayload.element,
                location = adInteractionPayload.location,
                locationPosition = adInteractionPayload.locationPosition,
                personalized = adInteractionPayload.personalized,
                screenName = adInteractionPayload.screenName,
                screenURI = adInteractionPayload.screenURI,
                targetURI = adInteractionPayload.targetURI,
                targetText = adInteractionPayload.targetText
            ),
            playbackAttributes = PlaybackAttributesImpl(
                contentId = playable.contentId,
                playbackId = adInteractionPayload.playbackId,
                streamingManifestType = PlaybackMapper.toPlaybackType(playable)
            )
        )

    /**
     * Kotlin delegation forwards every PlaybackAttributes member to playbackAttributes and every
     * TelemetryMarker member to interactionSharedAttributes, so the class adds no fields of its
     * own; data class equality compares just these two parts.
     */
    data class InteractionAttributes(
        val interactionSharedAttributes: TelemetryMarker,
        val playbackAttributes: PlaybackAttributes
    ) :
        AdUiEventAttributes,
        PlaybackAttributes by playbackAttributes,
        TelemetryMarker by interactionSharedAttributes {
            // Replaces the generated data class toString, printing both parts under the
            // AdUIInteractionEventAttributes label.
            override fun toString(): String {
                return "AdUIInteractionEventAttributes(" +
                    "interactionSharedAttributes=$interactionSharedAttributes, " +
                    "playbackAttributes=$playbackAttributes" +
                    ")"
            }
    }
}

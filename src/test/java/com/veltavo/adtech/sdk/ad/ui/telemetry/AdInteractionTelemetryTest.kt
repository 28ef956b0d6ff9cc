/*
 * Checks that one ad UI interaction becomes exactly one telemetry event. The event combines the
 * payload's playback id, element, target and text with the playable's content id and a manifest
 * type taken from its stream. The telemetry runs through the real DefaultTelemetry into a sink
 * that collects events in a list.
 */
package com.veltavo.adtech.sdk.ad.ui.telemetry

import com.ralranex.adtech.ad.ui.AdInteractionListener.AdInteractionPayload
import com.veltavo.adtech.sdk.ad.ui.telemetry.events.AdUiSdkEvent
import com.veltavo.adtech.sdk.telemetry.AdMetadata
import com.veltavo.adtech.sdk.telemetry.DefaultTelemetry
import com.veltavo.adtech.sdk.telemetry.PlaybackAttributes.PlaybackContentType
import com.veltavo.adtech.sdk.telemetry.TelemetryEvent
import com.veltavo.adtech.sdk.telemetry.TelemetrySink
import com.veltavo.adtech.sdk.telemetry.attributes.InteractionEventAttributes
import com.veltavo.player.common.models.MediaRepresentationType
import com.veltavo.player.common.models.Playable
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.common.models.StreamMode
import org.junit.Assert.assertEquals
import org.junit.Test

class AdInteractionTelemetryTest {
    @Test
    fun `an ad UI click is sent as one click event with the payload, the content and its manifest type`() {
        // The list only records what the sink receives, so the test can assert that exactly one
        // event was produced.
        val events = ArrayList<TelemetryEvent>()
        val telemetry = DefaultTelemetry(listOf(object : TelemetrySink {
            override fun send(event: TelemetryEvent) {
                events.add(event)
            }
        }))
        // A single VOD stream with representation OTHER; this is what the telemetry turns into the
        // STATIC manifest type asserted below.
        val playable = Playable(listOf(StreamInfo("https://cdn/clip.mpd", StreamMode.Vod, MediaRepresentationType.OTHER)), contentId = "show-3")

        // The payload's four values, in order: playback id, element, target URI and target text.
        AdInteractionTelemetry(telemetry).onAdInteraction(playable, AdInteractionPayload("playback-5", "learn-more", "https://ad.example/landing", "Learn more"))

        val event = events.single() as AdUiSdkEvent
        // The event name is fixed and does not depend on the payload.
        assertEquals("com.ralranex.adtech.ad.ui.SdkInteraction", event.name)
        val attributes = event.payload as AdInteractionTelemetry.InteractionAttributes
        val interaction = attributes.interactionSharedAttributes as InteractionEventAttributes
        // The action is always a click, and "BUTTON" is not in the payload, so the element type is
        // supplied by AdInteractionTelemetry itself.
        assertEquals(
            listOf(AdMetadata.CLICK, "learn-more", "https://ad.example/landing", "Learn more", "BUTTON"),
            listOf(interaction.action, interaction.element, interaction.targetURI, interaction.targetText, interaction.elementType)
        )
        // The content id comes from the playable, while the playback id comes from the payload,
        // not the stream.
        assertEquals(listOf("show-3", "playback-5", PlaybackContentType.STATIC), listOf(attributes.contentId, attributes.playbackId, attributes.streamingManifestType))
    }
}

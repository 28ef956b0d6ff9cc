/*
 * Reporting contract for BrightLine errors and ad interactions; each error report carries a
 * message, the playable, the content and stream playhead positions and a playback id.
 */
package com.veltavo.adtech.sdk.brightline

import com.veltavo.adtech.sdk.brightline.observables.models.AdBreakEvent
import com.veltavo.adtech.sdk.telemetry.AdMetadata
import com.veltavo.player.common.models.Playable

interface BrightLineTracker {
    fun reportSdkLoadError(message: String, playable: Playable, currentContentPlayheadPosition: Long, currentStreamPlayheadPosition: Long, playbackId: String)
    fun reportManifestUnavailableError(message: String, playable: Playable, currentContentPlayheadPosition: Long, currentStreamPlayheadPosition: Long, playbackId: String)
    /**
     * Slow ad loads also pass the AdBreakStart being loaded.
     */
    fun reportSlowAdLoad(message: String, playable: Playable, brightLineAd: AdBreakEvent.AdBreakStart, currentContentPlayheadPosition: Long, currentStreamPlayheadPosition: Long, playbackId: String)
    fun reportWebViewError(message: String, playable: Playable, currentContentPlayheadPosition: Long, currentStreamPlayheadPosition: Long, playbackId: String)
    fun reportAdUnavailableError(message: String, playable: Playable, currentContentPlayheadPosition: Long, currentStreamPlayheadPosition: Long, playbackId: String)
    fun trackInteraction(playable: Playable, adInteractionPayload: InteractionPayload)

    /**
     * Only playbackId, action, targetURI and targetText must be given; the rest have defaults. As
     * a plain class, two payloads are equal only if they are the same instance.
     */
    class InteractionPayload(
        val playbackId: String,
        val contentType: String = "ad",
        val elementType: String = "BUTTON",
        val elementTypeSubType: String = "CTA",
        val contentId: String = "",
        val action: AdMetadata,
        val element: String = "ad-link",
        val location: String = "videoplayer||",
        val locationPosition: Int = 0,
        val personalized: Boolean = false,
        val screenName: String = "videoplayer",
        val screenURI: String = "videoplayer",
        val targetURI: String,
        val targetText: String,
    )

    /**
     * The empty companion gives extension functions a BrightLineTracker.Companion receiver.
     */
    companion object
}

package com.ralranex.adtech.ad.ui

import com.veltavo.player.common.models.Playable

/** Hears of the user's clicks in the ad UI. */
interface AdInteractionListener {
    fun onAdInteraction(playable: Playable, adInteractionPayload: AdInteractionPayload)

    /** A click in the ad UI: by default, a button in the video player. */
    class AdInteractionPayload(
        val playbackId: String,
        val element: String,
        val targetURI: String,
        val targetText: String,
        val contentType: String = "ad",
        val elementType: String = "BUTTON",
        val elementTypeSubType: String = "CTA",
        val location: String = "videoplayer||",
        val locationPosition: Int = 0,
        val personalized: Boolean = false,
        val screenName: String = "videoplayer",
        val screenURI: String = "videoplayer",
    )
}

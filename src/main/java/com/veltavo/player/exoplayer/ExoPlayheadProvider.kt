/*
 * Supplies the event handler with a snapshot of stream position, content position and content
 * duration, all read from the player wrapper on each call. It registers itself as the handler's
 * playhead source at construction.
 */
package com.veltavo.player.exoplayer

import com.veltavo.player.common.PlayheadDataProvider
import com.veltavo.player.common.models.PlayheadData

internal class ExoPlayheadProvider(
    private val exoPlayerWrapper: ExoPlayerWrapper,
    exoPlayerEventHandler: ExoPlayerEventHandler
) : PlayheadDataProvider {

    init {
        exoPlayerEventHandler.setPlayheadDataProvider(this)
    }

    override fun getPlayheadData(): PlayheadData {
        // A missing content duration is reported as 0.
        return PlayheadData(
            streamPlayheadMs = exoPlayerWrapper.getCurrentPositionMs(),
            contentPlayheadMs = exoPlayerWrapper.getPlayerPositionInContentTimeMs(),
            durationMs = exoPlayerWrapper.getContentDurationMs() ?: 0L
        )
    }
}

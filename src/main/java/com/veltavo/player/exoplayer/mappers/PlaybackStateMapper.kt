/*
 * Maps one snapshot of ExoPlayer's state to a new event; the two values are fixed at construction,
 * so each change needs a new mapper.
 */
package com.veltavo.player.exoplayer.mappers

import androidx.media3.common.Player
import com.veltavo.player.common.events.PlaybackStateEvent

/** Turns ExoPlayer's state and its play-when-ready flag into the player's state event. */
class PlaybackStateMapper(
    private val exoPlayerPlaybackState: Int,
    private val playWhenReadyState: Boolean,
) {
    fun map(): PlaybackStateEvent = when (exoPlayerPlaybackState) {
        Player.STATE_BUFFERING -> PlaybackStateEvent.BufferingStartEvent()
        // Ready with play-when-ready off means paused; STATE_IDLE and any other value fall to
        // IdleEvent.
        Player.STATE_READY ->
            if (playWhenReadyState) PlaybackStateEvent.PlaybackStartedEvent() else PlaybackStateEvent.PlaybackPausedEvent()
        Player.STATE_ENDED -> PlaybackStateEvent.PlaybackCompletedEvent()
        else -> PlaybackStateEvent.IdleEvent()
    }
}

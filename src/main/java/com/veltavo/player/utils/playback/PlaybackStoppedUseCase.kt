package com.veltavo.player.utils.playback

import com.veltavo.player.common.events.PlaybackStateEvent
import com.veltavo.player.events.state.PlayerStateManager

/** Tells the player's state of a stop, and of a release after which the player is idle. */
class PlaybackStoppedUseCase(private val playerStateManager: PlayerStateManager) {
    fun onPlaybackStopped() = playerStateManager.updateState(PlaybackStateEvent.StoppedEvent())

    fun onPlaybackReleased() = playerStateManager.updateState(PlaybackStateEvent.IdleEvent())
}

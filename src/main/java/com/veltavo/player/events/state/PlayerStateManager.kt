package com.veltavo.player.events.state

import com.veltavo.player.common.PlayheadDataProvider
import com.veltavo.player.common.events.PlaybackStateEvent
import com.veltavo.player.events.EventPublisher

/**
 * Keeps the player's state and publishes each change. The player is active from the moment it
 * buffers, plays or pauses until it stops, completes, resets or meets a fatal error.
 */
class PlayerStateManager(
    private val eventPublisher: EventPublisher,
    private val errorRecoveryDisabled: Boolean = false,
) {
    var state: PlaybackStateEvent = PlaybackStateEvent.IdleEvent()
        private set
    var playheadDataProvider: PlayheadDataProvider? = null
        private set

    fun updateState(event: PlaybackStateEvent) {
        state = event
        eventPublisher.publish(event)
    }

    fun setPlayheadDataProvider(playheadDataProvider: PlayheadDataProvider) {
        this.playheadDataProvider = playheadDataProvider
    }

    fun isActive(): Boolean = when (val current = state) {
        is PlaybackStateEvent.BufferingStartEvent,
        is PlaybackStateEvent.PlaybackStartedEvent,
        is PlaybackStateEvent.PlaybackPausedEvent,
        is PlaybackStateEvent.SeekRequestedEvent -> true
        is PlaybackStateEvent.PlayerErrorEvent -> !current.isFatal()
        else -> false
    }

    fun isErrorRecoveryDisabled() = errorRecoveryDisabled
}

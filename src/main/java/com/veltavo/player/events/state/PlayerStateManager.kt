/*
 * Holds the latest state event and is the one path by which it changes: each update is stamped
 * with the playhead, published, and then starts, keeps or stops the progress ticker. Stamping and
 * ticks need setPlayheadDataProvider; until it is called, events go out unstamped and ticks
 * publish nothing.
 */
package com.veltavo.player.events.state

import com.veltavo.player.common.PlayheadDataProvider
import com.veltavo.player.common.events.PlaybackProgressEvent
import com.veltavo.player.common.events.PlaybackStateEvent
import com.veltavo.player.events.EventPublisher
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * Keeps the player's state and publishes each change. The player is active from the moment it
 * buffers, plays or pauses until it stops, completes, resets or meets a fatal error. While it
 * plays, the playhead is published every half second.
 */
class PlayerStateManager(
    private val eventPublisher: EventPublisher,
    private val errorRecoveryDisabled: Boolean = false,
) {
    var state: PlaybackStateEvent = PlaybackStateEvent.IdleEvent()
        private set
    var playheadDataProvider: PlayheadDataProvider? = null
        private set

    private var progress: Disposable? = null

    fun showErrorDialog(playerErrorEvent: PlaybackStateEvent.PlayerErrorEvent) = updateState(playerErrorEvent)

    fun updateState(event: PlaybackStateEvent) {
        state = event
        // Stamped before publishing, so subscribers read the playhead as it stood at this change.
        playheadDataProvider?.let { event.stampedPlayheadData = it.getPlayheadData() }
        eventPublisher.publish(event)
        // A seek request leaves the ticker running so progress goes on across it; every other
        // state but a start disposes it.
        when (event) {
            is PlaybackStateEvent.PlaybackStartedEvent -> publishProgress()
            is PlaybackStateEvent.SeekRequestedEvent -> Unit
            else -> progress?.dispose()
        }
    }

    private fun publishProgress() {
        // Disposing first keeps a repeated start from leaving two tickers running.
        progress?.dispose()
        progress = Observable.interval(PROGRESS_INTERVAL_MS, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .subscribe { playheadDataProvider?.let { eventPublisher.publish(PlaybackProgressEvent(it.getPlayheadData())) } }
    }

    fun setPlayheadDataProvider(playheadDataProvider: PlayheadDataProvider) {
        this.playheadDataProvider = playheadDataProvider
    }

    /**
     * A seek request counts as active, and so does an error that is not fatal.
     */
    fun isActive(): Boolean = when (val current = state) {
        is PlaybackStateEvent.BufferingStartEvent,
        is PlaybackStateEvent.PlaybackStartedEvent,
        is PlaybackStateEvent.PlaybackPausedEvent,
        is PlaybackStateEvent.SeekRequestedEvent -> true
        is PlaybackStateEvent.PlayerErrorEvent -> !current.isFatal()
        else -> false
    }

    fun isErrorRecoveryDisabled() = errorRecoveryDisabled

    private companion object {
        const val PROGRESS_INTERVAL_MS = 500L
    }
}

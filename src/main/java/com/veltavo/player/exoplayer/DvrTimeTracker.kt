/*
 * Tracks the seekable DVR window of a live or channel stream played through ExoPlayer, and answers
 * duration, live-edge and window queries from the current timeline and manifest. Construction
 * records a wall-clock start time, subscribes to playback-state events and registers the tracker
 * with the event handler and the lifecycle manager. setPlayer must be called before the queries
 * return anything but null, zero or cached values. The first playback-started event records the
 * player position, which the channel-mode branch of getDvrWindowRemainingMs uses. setDvrEnabled
 * and setStreamMode choose between the calculation paths.
 */
package com.veltavo.player.exoplayer

import androidx.media3.common.C
import androidx.media3.common.util.Util
import androidx.media3.exoplayer.ExoPlayer
import com.veltavo.player.common.events.EventConsumer
import com.veltavo.player.common.events.PlaybackStateEvent
import com.veltavo.player.common.models.StreamMode
import com.veltavo.player.manifest.metadata.ManifestMetadata
import com.veltavo.player.manifest.timeline.ExoPlayerTimelineDataProvider
import com.veltavo.player.utils.lifecycle.LifecycleAware
import com.veltavo.player.utils.lifecycle.LifecycleOptions
import com.veltavo.player.utils.log.Logger
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import java.util.Calendar

internal class DvrTimeTracker(
    private val playbackStateEvents: EventConsumer,
    private val exoPlayerTimelineDataProvider: ExoPlayerTimelineDataProvider,
    calendar: Calendar,
    lifecycleObserversManager: LifecycleOptions,
    exoPlayerEventHandler: ExoPlayerEventHandler
) : DvrTracker, LifecycleAware {

    private var player: ExoPlayer? = null
    /**
     * Player position recorded at the first playback-started event; stays 0 if no player was set
     * by then.
     */
    private var playerPositionMs: Long = 0
    /**
     * Set to startTimeMs by that event, so a positive value shows the event has arrived, given a
     * positive start time.
     */
    private var windowStartMs: Long = 0
    /**
     * Last known window duration, kept when the timeline is empty or reports an unset duration.
     */
    private var windowDurationMs: Long = 0
    private var dvrEnabled: Boolean = false

    /**
     * Wall-clock time, read once from the calendar at construction.
     */
    private val startTimeMs = calendar.timeInMillis
    private var streamMode: StreamMode = StreamMode.Vod

    /**
     * Evaluated on each access, so it follows later setStreamMode calls.
     */
    private val isChannelMode: Boolean
        get() = streamMode == StreamMode.Channel

    override val compositeDisposable: CompositeDisposable = CompositeDisposable()

    init {
        subscribeToPlaybackState()
        exoPlayerEventHandler.setPlaybackDurationProvider(this)
        lifecycleObserversManager.register(this)
    }

    override fun setPlayer(exoPlayer: ExoPlayer) {
        this.player = exoPlayer
    }

    override fun getDvrWindowRemainingMs(): Long {
        return player?.let { exoPlayer ->
            val timeFromWallClock: Long? =
                // In channel mode without DVR, the window is derived from the position captured
                // at the first matching playback state event.
                if (isChannelStream() && !dvrEnabled && windowStartMs > 0) {
                    // windowStartMs equals startTimeMs here, so this reduces to the recorded
                    // position: with startTimeMs 1000 and a recorded position of 5000, the result
                    // is 5000 + 1000 - 1000 = 5000.
                    val maxPlayerPosition = playerPositionMs + startTimeMs
                    maxPlayerPosition - windowStartMs
                } else {
                    null
                }

            // Otherwise it uses the live edge, or else the duration minus the manifest start,
            // clamped at 0: a duration of 600000 with a manifest start of 100000 gives 500000.
            // Without a player the result is 0.
            timeFromWallClock ?: maxOf(0L, getLiveEdgeMs()
                ?: exoPlayer.duration - exoPlayer.getManifestStartMs())
        } ?: 0
    }

    override fun isDvrAvailable(): Boolean {
        return player?.currentManifest?.let {
            ManifestMetadata(it).isDvrAvailable
        } ?: false
    }

    override fun setDvrEnabled(dvrEnabled: Boolean) {
        this.dvrEnabled = dvrEnabled
    }

    override fun setStreamMode(streamMode: StreamMode) {
        this.streamMode = streamMode
    }

    override fun getWindowDurationMs(): Long? {
        return player?.run {
            // Returns the cached value, initially 0, when the timeline is empty or the window
            // duration is unset; null only without a player.
            if (!currentTimeline.isEmpty) {
                val windowDuration = exoPlayerTimelineDataProvider
                        .getWindow(currentTimeline, currentMediaItemIndex)
                        .durationUs
                if (windowDuration != C.TIME_UNSET) {
                    windowDurationMs = Util.usToMs(windowDuration)
                }
            }
            windowDurationMs
        }
    }

    override fun getLiveEdgeMs(): Long? {
        return player?.run {
            // Null for VOD, for an empty timeline and without a player.
            if (!currentTimeline.isEmpty && streamMode != StreamMode.Vod) {
                exoPlayerTimelineDataProvider
                        .getWindow(currentTimeline, currentMediaItemIndex)
                        .liveEdgeMs()
            } else {
                null
            }
        }
    }

    private fun ExoPlayer.getManifestStartMs(): Long {
        // 0 when the player has no manifest.
        return currentManifest?.let {
            ManifestMetadata(it).startMs
        } ?: 0
    }

    private fun isChannelStream(): Boolean = isChannelMode

    override fun isDvrEnabled(): Boolean = dvrEnabled

    /**
     * 0 without a player or while the duration is unset.
     */
    override fun getStreamDuration(): Long = player?.duration?.takeIf { it != C.TIME_UNSET } ?: 0

    /** Where the seekable part of a DVR stream begins, in stream time; null without DVR. */
    override fun getDvrWindowStartTime(): Long? =
        if (dvrEnabled) maxOf(0L, (getLiveEdgeMs() ?: getStreamDuration()) - getDvrWindowRemainingMs()) else null

    /** The wall-clock start of the player's window, where the manifest gives one. */
    override fun getWindowStartMs(): Long? = player?.run {
        // Null when the timeline is empty or the window reports no start time.
        if (currentTimeline.isEmpty) null
        else exoPlayerTimelineDataProvider.getWindow(currentTimeline, currentMediaItemIndex).windowStartTimeMs
            .takeIf { it != C.TIME_UNSET }
    }

    /** The window's start is captured once playback has started. */
    private fun playbackStateFilter(event: PlaybackStateEvent) = event is PlaybackStateEvent.PlaybackStartedEvent

    /**
     * Runs when the event stream ends or fails before any playback-started event arrives.
     */
    private fun errorHandler(throwable: Throwable) =
        Logger.logError(DvrTimeTracker::class.java.simpleName, throwable, "No playback started to open the DVR window")

    private fun subscribeToPlaybackState() {
        // Takes only the first playback-started event, after which the subscription ends; the
        // disposable is kept in compositeDisposable.
        playbackStateEvents.playbackStateEventsObservable
                .filter { playbackStateFilter(it) }
                .firstOrError()
                .subscribe(
                        {
                            // The position is recorded only if setPlayer ran before playback
                            // started.
                            player?.apply {
                                playerPositionMs = currentPosition
                            }
                            windowStartMs = startTimeMs
                        },
                        {
                            errorHandler(it)
                        }
                )
                .addTo(compositeDisposable)
    }
}

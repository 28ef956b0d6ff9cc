package com.veltavo.adtech.sdk.core.domain

import com.ralranex.adtech.common.Duration
import com.ralranex.adtech.common.Milliseconds
import com.veltavo.adtech.sdk.core.domain.PlaybackAdTrackerFactory.LinearAdEmitterFactory
import com.veltavo.adtech.sdk.core.domain.PlaybackAdTrackerFactory.LinearAdEventEmitter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * Turns each playback stream's active ranges and playheads into its ad tracker's calls: a break's
 * start, each linear ad's start, its quartiles and its progress at the interval, then its complete,
 * or its skip when a seek took the playhead out of it; and, on leaving the break, the break's
 * complete or skip. A range change is judged after [seekSettleTime], so that the seek behind it is
 * known.
 */
internal class LinearAdTracker(
    private val progressIntervalMs: Long,
    private val seekSettleTime: Duration,
    private val trackerFactory: PlaybackAdTrackerFactory?,
) {
    @OptIn(ExperimentalCoroutinesApi::class)
    suspend fun track(streams: Flow<PlaybackStream>) {
        val factory = trackerFactory ?: return
        streams.collectLatest { stream -> trackStream(stream, factory.createAdTracker(stream)) }
    }

    private suspend fun trackStream(stream: PlaybackStream, emitters: LinearAdEmitterFactory) = coroutineScope {
        var active: ActiveAd? = null
        var lastSeek: PlayerState.Seeked? = null
        launch { stream.playbackState.collect { if (it is PlayerState.Seeked) lastSeek = it } }
        // The playhead is followed while the stream is tracked, so that it stands at each ad's start.
        launch { stream.playheadState.collect() }
        stream.activeRange.collect { range ->
            val next = range as? AdRange.LinearAdRange
            active?.let { previous ->
                delay(seekSettleTime.millis)
                val seek = lastSeek
                val skipped = seek != null && previous.holds(seek.from.positionMs) && !previous.holds(seek.to.positionMs)
                previous.end(stream.playheadPosition, skipped, leavingBreak = next?.breakRange != previous.range.breakRange)
            }
            val startsBreak = active?.range?.breakRange != next?.breakRange
            active = next?.let { ActiveAd(it, emitters.createEmitter(it)).apply { start(this@coroutineScope, stream, startsBreak) } }
        }
    }

    private inner class ActiveAd(val range: AdRange.LinearAdRange, private val emitter: LinearAdEventEmitter) {
        private var progress: Job? = null
        private val startMs = range.startTime.positionMs
        private val durationMs = range.durationMs.millis

        fun holds(positionMs: Long) = positionMs >= startMs && positionMs < startMs + durationMs

        fun start(scope: CoroutineScope, stream: PlaybackStream, startsBreak: Boolean) {
            val at = Milliseconds(stream.playheadPosition)
            if (startsBreak) emitter.onAdBreakStart(at)
            emitter.onLinearAdStart(at)
            progress = scope.launch {
                var quartile = 1
                var nextProgressMs = startMs + progressIntervalMs
                stream.playheadState.collect { playhead ->
                    val position = playhead.positionMs
                    if (!holds(position)) return@collect
                    while (quartile <= 3 && position - startMs >= durationMs * quartile / 4) {
                        when (quartile++) {
                            1 -> emitter.onLinearAdFirstQuartile(Milliseconds(position))
                            2 -> emitter.onLinearAdMidpoint(Milliseconds(position))
                            else -> emitter.onLinearAdThirdQuartile(Milliseconds(position))
                        }
                    }
                    if (position >= nextProgressMs) {
                        emitter.onLinearAdProgress(Milliseconds(position))
                        nextProgressMs = position + progressIntervalMs
                    }
                }
            }
        }

        fun end(playheadMs: Long, skipped: Boolean, leavingBreak: Boolean) {
            progress?.cancel()
            val at = Milliseconds(playheadMs)
            if (skipped) emitter.onLinearAdSkip(at) else emitter.onLinearAdComplete(at)
            if (leavingBreak) {
                if (skipped) emitter.onAdBreakSkip(at) else emitter.onAdBreakComplete(at)
            }
        }
    }
}

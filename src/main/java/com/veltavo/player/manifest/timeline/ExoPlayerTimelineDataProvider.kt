package com.veltavo.player.manifest.timeline

import androidx.media3.common.Timeline

/** Reads ExoPlayer's timeline: a window, and where a position falls within its period. */
class ExoPlayerTimelineDataProvider {
    private val window = Timeline.Window()
    private val period = Timeline.Period()

    fun getWindow(timeline: Timeline, windowIndex: Int): Timeline.Window = timeline.getWindow(windowIndex, window)

    /** The position within the period, where a window position of positionMs falls. */
    fun baseTimeline(timeline: Timeline, periodIndex: Int, windowIndex: Int, positionMs: Long): BaseTimeline {
        timeline.getPeriod(periodIndex, period)
        return BaseTimeline(windowIndex, positionMs - period.positionInWindowMs)
    }

    data class BaseTimeline(val windowIndex: Int, val baseTimeMs: Long)
}

package com.veltavo.player.exoplayer

import androidx.media3.common.Timeline
import androidx.media3.common.util.Util
import androidx.media3.exoplayer.ExoPlayer
import com.veltavo.player.common.models.StreamMode

/** The live window of the player's stream: its span, its live edge and what of it can be sought. */
interface DvrTracker {
    fun setPlayer(exoPlayer: ExoPlayer)
    fun setDvrEnabled(dvrEnabled: Boolean)
    fun isDvrEnabled(): Boolean
    fun setStreamMode(streamMode: StreamMode)
    fun isDvrAvailable(): Boolean
    fun getDvrWindowRemainingMs(): Long
    fun getDvrWindowStartTime(): Long?
    fun getWindowDurationMs(): Long?
    fun getWindowStartMs(): Long?
    fun getLiveEdgeMs(): Long?
    fun getStreamDuration(): Long
}

/** A live window's edge lies at its end. */
fun Timeline.Window.liveEdgeMs(): Long = Util.usToMs(durationUs)

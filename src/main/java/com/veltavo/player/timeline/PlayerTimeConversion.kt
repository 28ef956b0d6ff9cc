package com.veltavo.player.timeline

import com.veltavo.player.common.models.PlaybackPosition
import com.veltavo.player.common.models.StreamInfo

/**
 * Converts between stream time, which counts the ads stitched into the stream, and content time,
 * which does not. A stream position inside an ad break is the content position where the break
 * stands, and that content position is the break's start, so that the break plays.
 */
class PlayerTimeConversion(private val playerTimelineAdUtil: PlayerTimelineAdUtil) {
    fun toContentTime(streamTimeMs: Long): Long =
        streamTimeMs - playerTimelineAdUtil.adBreaks
            .filter { it.first < streamTimeMs }
            .sumOf { minOf(it.last + 1, streamTimeMs) - it.first }

    fun toStreamTime(contentTimeMs: Long): Long {
        var streamTimeMs = contentTimeMs
        playerTimelineAdUtil.adBreaks.sortedBy { it.first }.forEach { adBreak ->
            if (adBreak.first < streamTimeMs) streamTimeMs += adBreak.last + 1 - adBreak.first
        }
        return streamTimeMs
    }

    fun toPlaybackPosition(streamTimeMs: Long): PlaybackPosition =
        PlaybackPosition.ContentPlaybackPosition(toContentTime(streamTimeMs))

    /** A live edge has no content time; it converts to 0, and the caller seeks to the edge itself. */
    fun toStreamTime(position: PlaybackPosition, streamInfo: StreamInfo? = null): Long = when (position) {
        is PlaybackPosition.ContentPlaybackPosition -> toStreamTime(position.contentPlayheadMs)
        PlaybackPosition.LiveEdgePosition -> 0
    }
}

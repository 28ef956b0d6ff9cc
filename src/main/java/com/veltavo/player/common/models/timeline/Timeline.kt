package com.veltavo.player.common.models.timeline

/**
 * The span that playback covers, in stream time, with the start of its DVR window. Its segments
 * are asked for when needed; the listener hears of the timeline's changes.
 */
class Timeline(
    val id: String,
    val playbackStart: Long,
    val playbackEnd: Long,
    val dvrWindowStart: Long?,
    val dvrEnabled: Boolean,
    val segmentsProvider: () -> List<Any>,
    val listener: (Timeline) -> Unit,
) {
    val adBreaks: List<AdBreak>
        get() = segmentsProvider().filterIsInstance<AdBreak>()
}

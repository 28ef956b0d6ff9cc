package com.veltavo.player.common.models.timeline

import com.veltavo.player.common.models.timeline.vastdata.AdBreakData
import com.veltavo.player.common.models.timeline.vastdata.LinearAdData

/** A span of the stream, in stream time, and the part of the timeline it belongs to. */
sealed class Range {
    abstract val startTime: Long
    abstract val duration: Long
    abstract val parent: Any

    val endTime: Long
        get() = startTime + duration

    operator fun contains(positionMs: Long): Boolean = positionMs >= startTime && positionMs < endTime
}

/** Content between the ad breaks. */
class Chapter(override val startTime: Long, override val duration: Long, override val parent: Timeline) : Range()

/** An ad break of the timeline, with its linear ads in play order. */
class AdBreak(
    override val startTime: Long,
    override val duration: Long,
    override val parent: Timeline,
    private val data: AdBreakData,
) : Range() {
    var children: List<LinearAd> = emptyList()
        internal set

    fun getData(): AdBreakData = data
}

/** One linear ad of a break; its index is its place in the break. */
class LinearAd(
    val index: Int,
    override val startTime: Long,
    override val duration: Long,
    override val parent: AdBreak,
    private val data: LinearAdData,
) : Range() {
    fun getData(): LinearAdData = data
}

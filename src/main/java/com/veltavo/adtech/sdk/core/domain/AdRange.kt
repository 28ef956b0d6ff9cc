package com.veltavo.adtech.sdk.core.domain

import com.ralranex.adtech.common.Ad
import com.ralranex.adtech.common.Duration
import com.ralranex.adtech.common.Playhead

/** The range of the stream that is playing: content, or a linear ad in its break. */
sealed class AdRange {
    data class ContentRange(val startTime: Playhead) : AdRange()

    /** An ad break: where it starts, how long it lasts, its ads, and its place in the stream. */
    data class AdBreakRange(
        val startTime: Playhead,
        val durationMs: Duration,
        val adCount: Int,
        val id: String,
        val name: String,
        val position: AdBreakPlacement,
        val adIndex: Int,
    ) : AdRange() {
        enum class AdBreakPlacement { PREROLL, MIDROLL, POSTROLL }
    }

    /**
     * A linear ad: the ad, its index in the break, its start and length, its break, and the
     * break's start shifted by the breaks before it.
     */
    data class LinearAdRange(
        val ad: Ad,
        val adIndex: Int,
        val startTime: Playhead,
        val durationMs: Duration,
        val breakRange: AdBreakRange,
        val contentDuration: Playhead,
        val adCategory: LinearAdCategory,
    ) : AdRange() {
        enum class LinearAdCategory { AD, FILLER, KIDS_BUMPER, SPONSOR }
    }
}

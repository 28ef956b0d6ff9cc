package com.veltavo.adtech.sdk.gemius

import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.common.Timestamp
import com.veltavo.adtech.common.extensions.asString
import com.veltavo.adtech.core.models.StreamFeature
import com.veltavo.adtech.gemius.GemiusMode
import com.veltavo.adtech.gemius.GemiusPlayhead
import com.veltavo.adtech.sdk.playerservices.TimelineRanges
import com.veltavo.adtech.sdk.playerservices.hasFeature
import com.veltavo.player.common.models.ContentMetadata
import com.veltavo.player.common.models.PlayheadData
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.common.models.StreamMode
import com.veltavo.player.common.models.timeline.Chapter
import com.veltavo.player.common.models.timeline.Timeline

/**
 * Retrieve analyticsId from the content metadata extras
 */
internal fun ContentMetadata.analyticsId(): String? {
    return extractAnalyticsId(this)
}

/**
 * Retrieve channel name from the content metadata extras
 */
internal fun ContentMetadata.channelName(): String? {
    return extractChannelName(this)
}

/**
 * Retrieve total content duration of the timeline
 */
internal fun Timeline.totalContentDuration(): Duration {
    return sumChapterDurations(this)
}

/**
 * Adjust playhead timestamp when ad breaks are present on Timeline
 */
internal fun Timestamp.adjustPlayheadForAds(timeline: Timeline): Timestamp {
    return subtractAdBreaks(this, timeline)
}

/**
 * Retrieve Gemius mode for the stream mode
 */
internal val StreamMode.gemiusMode: GemiusMode
    get() = mapStreamMode(this)

/**
 * Retrieve PDT value
 */
internal fun PlayheadData.toPdtPlayhead(): GemiusPlayhead {
    return buildPdtPlayhead(this)
}

/**
 * Retrieve position
 */
internal fun PlayheadData.toStreamPlayhead(): GemiusPlayhead {
    return buildStreamPlayhead(this)
}

/**
 * Gemius Extras Keys For Extras Map within ContentMetadata
 */
private const val PROGRAM_ID_KEY = "PROGRAM_ID"
/**
 * Both keys are looked up in ContentMetadata.extras, and null extras make both lookups return
 * null.
 */
private const val CHANNEL_NAME_KEY = "CHANNEL_NAME"

/**
 * Gemius analyticsId taken from the program id extra
 */
private fun extractAnalyticsId(contentMetadata: ContentMetadata): String? =
    contentMetadata.extras?.let { it[PROGRAM_ID_KEY].asString().asString() }

/**
 * Gemius channel name taken from the channel name extra
 */
private fun extractChannelName(contentMetadata: ContentMetadata): String? =
    contentMetadata.extras?.let { it[CHANNEL_NAME_KEY].asString() }

/**
 * Retrieve content duration of the timeline.
 *
 * @return total duration of chapter items in the timeline. 0 if no chapters present
 */
private fun sumChapterDurations(timeline: Timeline): Duration {
    // Only Chapter ranges count, so ad breaks are excluded. With no chapters the sum is 0.
    val totalDuration = TimelineRanges
        .ranges(timeline)
        .mapNotNull {
            (it as? Chapter)?.duration
        }
        .sum()

    return Duration(totalDuration)
}

/**
 * Determines whether Gemius should be enabled for this stream
 */
internal fun isGemiusEnabled(streamInfo: StreamInfo): Boolean {
    return !streamInfo.hasFeature(StreamFeature.GEMIUS)
}

/**
 * Subtracts from @param timestamp the part of every ad break on the Timeline that starts
 * before it, returning the position of the content without ads
 *
 * @param timestamp position (playhead or PDT)
 * @param timeline Timeline of the asset
 * @return the part of the asset without ads
 */
private fun subtractAdBreaks(
    timestamp: Timestamp,
    timeline: Timeline,
): Timestamp {
    // Running total of ad time that lies before the timestamp.
    var adTimeShift = Duration(0L)

    for (adBreak in timeline.adBreaks) {
        val adBreakStart = Timestamp(adBreak.startTime)

        // The early break relies on adBreaks being ordered by start time. Breaks after the first
        // one starting at or after the timestamp are never examined.
        if (timestamp <= adBreakStart) break

        // Inside a break, only the elapsed part is subtracted. Example: a 30s break at 10s with
        // timestamp 25s gives a 15s shift and a result of 10s. With timestamp 60s the full 30s is
        // subtracted, giving 30s.
        val pastAd = if (timestamp <= adBreakStart + Duration(adBreak.duration)) {
            timestamp - adBreakStart
        } else {
            Duration(adBreak.duration)
        }

        adTimeShift += pastAd
    }

    return timestamp - adTimeShift
}
/**
 * Converts domain-specific [StreamMode] to [GemiusMode]
 */
private fun mapStreamMode(streamMode: StreamMode): GemiusMode {
    // This when has no else branch, so it stays exhaustive and a new StreamMode will not compile
    // until it is mapped.
    return when (streamMode) {
        StreamMode.Vod -> GemiusMode.VOD
        // Both start-over modes are reported as catch-up.
        StreamMode.StartOverOnNow, StreamMode.StartOverLive -> GemiusMode.CATCHUP
        StreamMode.Channel -> GemiusMode.LIVE
    }
}

/**
 * Maps PlayheadData to GemiusPlayhead - target format base on PDT VALUE
 */
private fun buildPdtPlayhead(playheadData: PlayheadData): GemiusPlayhead {
    // The PDT value is used for both positions, so no ad adjustment happens here.
    return GemiusPlayhead(
        streamPosition = Timestamp(playheadData.pdtData),
        contentPosition = Timestamp(playheadData.pdtData),
    )
}

/**
 * Maps PlayheadData to GemiusPlayhead - target format
 */
private fun buildStreamPlayhead(playheadData: PlayheadData): GemiusPlayhead {
    // Unlike the PDT variant, stream and content positions come from separate playheads.
    return GemiusPlayhead(
        streamPosition = Timestamp(playheadData.streamPlayheadMs),
        contentPosition = Timestamp(playheadData.contentPlayheadMs),
    )
}

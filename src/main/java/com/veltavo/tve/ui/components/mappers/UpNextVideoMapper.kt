/*
 * Builds up-next lists of Video. It keeps the selected channel's videos that have not ended yet,
 * and puts a fallback video in front when the first of them is not on now. It then puts a fallback
 * between any two neighbours whose end and start times differ. A fallback stores its gap as
 * currentStartTime and currentEndTime, and is typed LIVE only when the current time falls inside
 * that gap. Each check reads Date() at call time, so the same input can give different lists as
 * time passes.
 */
package com.veltavo.tve.ui.components.mappers

import com.veltavo.luna.data.models.Channel
import com.veltavo.luna.data.models.ChannelTitle
import com.veltavo.luna.data.models.ContentSource
import com.veltavo.luna.data.models.ScheduleType
import com.veltavo.tve.ui.components.models.Video
import com.veltavo.tve.ui.components.utils.ImageUtils
import java.util.Date

/**
 * Builds the [Video] list from [items] with following steps:
 * 1. Filter [items] only from selected channel [channel]
 * 2. Filter the channel's videos to the upcoming ones only
 * 3. Add fallback videos where the schedule has no video
 * @param channel Selected channel
 * @return List of [Video]
 */

fun buildUpNext(
    items: List<Video>,
    channel: Channel?,
): List<Video> {
    val channelFilteredList = filterByChannel(items, channel)
    // Keeps the video on air now as well as later ones. A video without a scheduleEnd is dropped.
    val futureVideoList = channelFilteredList.filter { it.scheduleEnd?.after(Date()) == true }
    return channelFilteredList.buildUpNextWithFallback(futureVideoList, channel)
}

/**
 * Goes by list order: this is the last entry that has already ended, not the one with the latest
 * end time.
 */
private fun List<Video>.findLastAired(): Video? =
    lastOrNull { it.scheduleEnd?.before(Date()) == true }

/**
 * A null channel returns the items unfiltered.
 */
fun filterByChannel(items: List<Video>, channel: Channel?): List<Video> =
    channel?.let {
        val channelId = channel.id ?: ""
        items.filter { video -> video.channel?.id == channelId }
    } ?: items

/**
 * The fallback spans from the end of the last aired video to the start of the first upcoming one.
 * With no upcoming video, firstOrFallback gives a fallback that has no start, so this fallback has
 * no end time and is not live.
 */
private fun buildFallbackVideo(
    liveScheduleList: List<Video>,
    upNextVideoList: List<Video>,
    channel: Channel?,
): Video {
    val upNow = liveScheduleList.findLastAired()
    val lastAiredTvChannel = upNow?.channel ?: channel

    val firstUpNext = upNextVideoList.firstOrFallback(lastAiredTvChannel)
    val upNextTvChannel = firstUpNext?.channel ?: channel
    return createFallbackVideo(
        tvChannel = upNextTvChannel,
        upNextVideoScheduleStart = firstUpNext?.scheduleStart,
        lastPlayedLiveVideoScheduleEnd = upNow?.scheduleEnd,
    )
}

private fun List<Video>.firstOrFallback(channel: Channel?): Video? =
    if (isEmpty()) {
        createFallbackVideo(channel, null, null)
    } else {
        firstOrNull()
    }

private fun List<Video>.buildUpNextWithFallback(
    futureVideoList: List<Video>,
    channel: Channel?,
): List<Video> {
    // Only an explicit isOnNow of false triggers the fallback; null does not. For example, with a
    // first future video at 11:00–12:00 and isOnNow false at 10:30, a fallback is put in front.
    val needsFallback = futureVideoList.isEmpty() || futureVideoList.firstOrNull()?.isOnNow == false
    return futureVideoList.toMutableList().apply {
        if (needsFallback) {
            // The receiver is the whole channel-filtered list, so the search for the last aired
            // video can see videos that already ended.
            add(0, buildFallbackVideo(this@buildUpNextWithFallback, futureVideoList, channel))
        }
    }.insertGapFallbacks(channel)
}

private fun createFallbackVideo(
    tvChannel: Channel?,
    upNextVideoScheduleStart: Date?,
    lastPlayedLiveVideoScheduleEnd: Date?,
): Video {
    // Live only when both gap ends are known and now lies between them, inclusive.
    val isLive = isNowWithin(
        scheduleStart = lastPlayedLiveVideoScheduleEnd,
        scheduleEnd = upNextVideoScheduleStart,
    )
    return Video(
        id = "",
        sourceType = ContentSource.Channel,
        title = tvChannel?.id ?: "",
        description = "",
        playheadPosition = "",
        playheadStatus = null,
        igLabel = "",
        tabName = "",
        imageUrl = ImageUtils.getPrimaryImage(tvChannel?.images)?.url ?: "",
        hubLabel = "Up Next",
        relationshipName = "",
        currentStartTime = lastPlayedLiveVideoScheduleEnd,
        currentEndTime = upNextVideoScheduleStart,
        nextStartTime = null,
        isCurrent = isLive,
        channelTitle = (tvChannel?.title as? ChannelTitle.Text)?.text ?: "",
        scheduleLabel = "",
        scheduleType = getScheduleType(isLive).value,
        tvChannel = tvChannel,
        isRestricted = false,
        listVisible = tvChannel?.listVisible ?: true,
        isFallback = true,
        badgeText = "",
        accessibilityLabel = "",
    )
}

/**
 * Copies the first element, then for each neighbouring pair adds a fallback when the times differ,
 * followed by the next element. For example, videos at 9:00–10:00 and 10:30–11:00 become [A,
 * fallback 10:00–10:30, B]. An empty list stays empty.
 */
private fun List<Video>.insertGapFallbacks(fallbackChannel: Channel?): List<Video> {
    val result = mutableListOf<Video>()

    val first = firstOrNull()
    if (first != null) {
        result.add(first)
    }

    for (i in indices) {
        val video = this[i]
        if (i == size - 1) continue

        val next = this[i + 1]

        // A video without a scheduleEnd never gets a fallback after it.
        if (video.scheduleEnd != null && isGapBetween(video, next)) {
            val channel = next.channel ?: fallbackChannel
            result.add(
                createFallbackVideo(
                    tvChannel = channel,
                    upNextVideoScheduleStart = next.scheduleStart,
                    lastPlayedLiveVideoScheduleEnd = video.scheduleEnd,
                ),
            )
        }

        result.add(next)
    }

    return result
}

/**
 * Compares exact Date values, so a next start that is null, or off by a millisecond, counts as a
 * gap.
 */
private fun isGapBetween(video: Video, next: Video): Boolean =
    video.scheduleEnd != next.scheduleStart

private fun getScheduleType(isLive: Boolean): ScheduleType =
    if (isLive) {
        ScheduleType.LIVE
    } else {
        ScheduleType.LISTING
    }

private fun isNowWithin(
    scheduleStart: Date?,
    scheduleEnd: Date?,
): Boolean =
    if (scheduleStart == null || scheduleEnd == null) {
        false
    } else {
        val now = Date()
        now >= scheduleStart && now <= scheduleEnd
    }

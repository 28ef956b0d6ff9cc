/*
 * Builds up-next lists of CollectionItem for live schedules. getUpNextItems filters by channel,
 * keeps the items that have not ended, and puts a fallback in front unless the first item is
 * airing now. It then fills the gaps between items and inserts an "upNext" placeholder at index 1.
 * buildUpNextWithGap instead continues from a known previous end and keeps only items that start
 * after now. Fallback content stores its gap as currentStartTime and currentEndTime, and is typed
 * LIVE when now lies inside it.
 */
package com.veltavo.tve.ui.components.mappers

import com.veltavo.luna.data.models.Channel
import com.veltavo.luna.data.models.ChannelTitle
import com.veltavo.luna.data.models.CollectionItem
import com.veltavo.luna.data.models.ContentItem
import com.veltavo.luna.data.models.ScheduleType
import java.util.Date

/**
 * Holds no fields, so any instance gives the same results; mapUpNextItems creates a new one just
 * to build a placeholder.
 */
class WatchLiveScheduleMapper {

    /**
     * An empty list yields a fallback with no times, which is never live.
     */
    private fun List<CollectionItem>.getFirstOrFallback(channel: Channel?): CollectionItem? =
        if (isEmpty()) {
            createFallbackItem(channel, null, null)
        } else {
            firstOrNull()
        }

    /**
     * Both gap ends are taken at the moment of the call. This is the whole result when the channel
     * has no schedule items.
     */
    private fun createFallbackList(selectedChannel: Channel?): List<CollectionItem> =
        listOf(createFallbackItem(selectedChannel, Date(), Date()))

    fun getUpNextItems(
        liveScheduleList: List<CollectionItem>?,
        selectedChannel: Channel?,
    ): List<CollectionItem> {
        val channelFilteredList =
            liveScheduleList.filterByChannel(selectedChannel)
        // Covers both a null input list and a channel that matches no items.
        if (channelFilteredList.isNullOrEmpty()) {
            return createFallbackList(selectedChannel)
        }

        // A result such as [A, B] becomes [A, placeholder, B], and a single item is left without a
        // placeholder.
        return filterFutureLive(channelFilteredList, selectedChannel)
            .toMutableList()
            .apply {
                if (size > 1) {
                    // Placeholder item at the index of (first item + 1)
                    add(1, createUpNextPlaceholder(selectedChannel))
                }
            }
            .toList()
    }

    /**
     * Always uses the id "upNext" and content without times, so its schedule type is LISTING.
     */
    fun createUpNextPlaceholder(selectedChannel: Channel?): CollectionItem =
        CollectionItem(
            id = "upNext",
            null,
            null,
            null,
            null,
            null,
            content = createFallbackData(selectedChannel, null, null),
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            emptyList(),
            null,
            null,
            null,
        )

    /**
     * A null channel returns the receiver unchanged, even a null one. A null list with a channel
     * stays null.
     */
    private fun List<CollectionItem>?.filterByChannel(
        channel: Channel?,
    ): List<CollectionItem>? = channel?.let {
        val channelId = channel.id ?: ""
        this?.filter { item -> item.content?.channel?.id == channelId }
    } ?: this

    /**
     * Goes by list order, so this is the last entry that has already ended, not the one with the
     * latest end time.
     */
    private fun List<CollectionItem>?.findLastAiredItem(): CollectionItem? =
        this?.lastOrNull { it.content?.scheduleEnd?.before(Date()) == true }

    private fun buildUpNextFallback(
        liveScheduleList: List<CollectionItem>,
        upNextVideoList: List<CollectionItem>,
        channel: Channel?,
    ): CollectionItem {
        val upNow = liveScheduleList.findLastAiredItem()
        val lastAiredTvChannel = upNow?.channel ?: channel

        val firstUpNext = upNextVideoList.getFirstOrFallback(lastAiredTvChannel)
        val upNextTvChannel = firstUpNext?.content?.channel ?: channel
        val upNextLiveScheduleStart = firstUpNext?.content?.scheduleStart
        // With no aired item, the gap starts now. The fallback is then live while now is before
        // the first upcoming start.
        val upNowLiveScheduleEnd = upNow?.content?.scheduleEnd ?: Date()

        return createFallbackItem(
            channel = upNextTvChannel,
            upNextVideoScheduleStart = upNextLiveScheduleStart,
            lastPlayedLiveVideoScheduleEnd = upNowLiveScheduleEnd,
        )
    }

    private fun filterFutureLive(
        liveScheduleList: List<CollectionItem>,
        channel: Channel?,
    ): List<CollectionItem> {
        // Keeps the item airing now as well as later ones. Items without a scheduleEnd are
        // dropped.
        val futureVideoList = liveScheduleList.filter { it.content?.scheduleEnd?.after(Date()) == true }
        return buildUpNextList(liveScheduleList, futureVideoList, channel)
    }

    private fun buildUpNextList(
        liveScheduleList: List<CollectionItem>,
        upNextVideoList: List<CollectionItem>,
        channel: Channel?,
    ): List<CollectionItem> {
        // Unlike the Video version, this checks the first item's own times. An empty list, a
        // missing start or end, or now lying outside them all add a fallback. For example, a first
        // item at 11:00–12:00 checked at 10:30 gets a fallback in front of it.
        val needsFallback = upNextVideoList.isEmpty() ||
            !isNowWithin(
                scheduleStart = upNextVideoList.firstOrNull()?.content?.scheduleStart,
                scheduleEnd = upNextVideoList.firstOrNull()?.content?.scheduleEnd,
            )

        return upNextVideoList.toMutableList().apply {
            if (needsFallback) {
                add(0, buildUpNextFallback(liveScheduleList, upNextVideoList, channel))
            }
        }.insertGapFallbacks(channel)
    }

    fun buildUpNextWithGap(
        upNextList: List<CollectionItem>,
        previousScheduleEnd: Date?,
        channel: Channel?,
    ): List<CollectionItem> {
        // Strictly after now, so an item that is already airing is dropped.
        val filteredUpNext =
            upNextList.filter { it.content?.scheduleStart?.after(Date()) == true }

        // The gap is checked against the first unfiltered item. For example, with a previous end
        // of 10:00 and a first item at 10:00–11:00 checked at 10:15, there is no fallback, even
        // though that item is filtered out.
        val shouldAddGapFallback =
            filteredUpNext.isEmpty() || hasScheduleGap(
                previousScheduleEnd,
                upNextList.firstOrNull(),
            )

        return filteredUpNext.toMutableList().apply {
            if (shouldAddGapFallback) {
                val nextUpcoming =
                    filteredUpNext.firstOrNull()?.content?.scheduleStart

                // This fallback runs from previousScheduleEnd to the first remaining start, or has
                // no end when nothing remains.
                add(
                    index = 0,
                    element = createFallbackItem(
                        channel = channel,
                        upNextVideoScheduleStart = nextUpcoming,
                        lastPlayedLiveVideoScheduleEnd = previousScheduleEnd,
                    ),
                )
            }
        }.insertGapFallbacks(channel)
    }

    private fun hasScheduleGap(
        previousScheduleEnd: Date?,
        firstUpNext: CollectionItem?,
    ): Boolean {
        val nextStart = firstUpNext?.content?.scheduleStart
        // With no previous end there is never a gap. A missing next start, when a previous end
        // exists, is a gap.
        return previousScheduleEnd != null && previousScheduleEnd != nextStart
    }

    /**
     * The id is built only from the channel id, so every fallback for one channel shares an id. A
     * null channel gives the text "null" in the id.
     */
    private fun createFallbackItem(
        channel: Channel?,
        upNextVideoScheduleStart: Date?,
        lastPlayedLiveVideoScheduleEnd: Date?,
    ): CollectionItem = CollectionItem(
        id = "fallback_item_${channel?.id}",
        null,
        null,
        null,
        null,
        null,
        content = createFallbackData(
            channel,
            upNextVideoScheduleStart,
            lastPlayedLiveVideoScheduleEnd,
        ),
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        emptyList(),
        null,
        null,
        null,
    )

    /**
     * Works like the Video version: the first element is kept, then each pair with differing times
     * gets a fallback between them, and an empty list stays empty.
     */
    private fun List<CollectionItem>.insertGapFallbacks(
        fallbackChannel: Channel?,
    ): List<CollectionItem> {
        val result = mutableListOf<CollectionItem>()

        val first = firstOrNull()
        if (first != null) {
            result.add(first)
        }

        for (i in indices) {
            val item = this[i]

            // Skip last item; a missing schedule end adds no fallback
            if (i == size - 1) continue

            val next = this[i + 1]

            if (item.content?.scheduleEnd != null && isGapBetween(item.content, next.content)) {
                result.add(
                    createFallbackItem(
                        channel = next.content?.channel ?: fallbackChannel,
                        upNextVideoScheduleStart = next.content?.scheduleStart,
                        lastPlayedLiveVideoScheduleEnd = item.content?.scheduleEnd,
                    ),
                )
            }

            result.add(next)
        }

        return result
    }

    /**
     * Exact Date equality. When both sides are null there is no gap, and when only one side is
     * null there is.
     */
    private fun isGapBetween(
        prevVideo: ContentItem?,
        nextVideo: ContentItem?,
    ): Boolean =
        prevVideo?.scheduleEnd != nextVideo?.scheduleStart

    /**
     * The ids fall back to "fallBackVideoId" when there is no channel. The gap bounds go into
     * currentStartTime and currentEndTime, and the schedule type follows whether now lies between
     * them.
     */
    private fun createFallbackData(
        channel: Channel?,
        upNextVideoScheduleStart: Date?,
        lastPlayedLiveVideoScheduleEnd: Date?,
    ): ContentItem {
        val isLive = isNowWithin(
            scheduleStart = lastPlayedLiveVideoScheduleEnd,
            scheduleEnd = upNextVideoScheduleStart,
        )
        return ContentItem(
            id = channel?.id ?: "fallBackVideoId",
            name = channel?.name,
            null,
            null,
            null,
            tvChannel = channel,
            images = channel?.images ?: emptyList(),
            null,
            null,
            null,
            scheduleType = getScheduleType(isLive).value,
            null,
            title = "",
            null,
            emptyList(),
            null,
            null,
            null,
            null,
            null,
            false,
            false,
            false,
            false,
            false,
            null,
            channelTitle = channel?.title ?: ChannelTitle.Text(""),
            show = null,
            season = null,
            showImages = emptyList(),
            seriesImages = emptyList(),
            categories = emptyList(),
            genres = listOf(),
            keyFrames = emptyList(),
            albumArts = emptyList(),
            contentRating = null,
            videoType = null,
            airDate = null,
            currentStartTime = lastPlayedLiveVideoScheduleEnd,
            currentEndTime = upNextVideoScheduleStart,
            tags = emptyList(),
            badges = emptyList(),
            packages = emptyList(),
            availabilityWindows = emptyList(),
            listVisible = channel?.listVisible ?: true,
            primaryCategory = null,
            credits = emptyList(),
            audioTracks = emptyList(),
            subtitleTracks = emptyList(),
            ratingDescriptors = emptyList(),
            playbackInfo = null,
            relatedItems = emptyList(),
            brands = emptyList(),
            routes = emptyList(),
        )
    }

    /**
     * LIVE when the gap contains now, and LISTING otherwise.
     */
    private fun getScheduleType(isLive: Boolean): ScheduleType = if (isLive) {
        ScheduleType.LIVE
    } else {
        ScheduleType.LISTING
    }

    /**
     * Both bounds are inclusive. Either bound being null gives false.
     */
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
}

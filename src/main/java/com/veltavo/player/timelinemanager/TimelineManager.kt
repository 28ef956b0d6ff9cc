/*
 * Turns a stream's timeline payload into ranges of stream time and reports which range holds the
 * playhead. A load decodes the payload. It builds the ad breaks, with their ads placed back to
 * back, and the content chapters between them. It then stores the breaks' spans in the shared ad
 * utility. Playhead updates from progress, playback start and seeks look up the range that holds
 * the playhead. A range event is published only when that range differs from the last one. The
 * event subscriptions start on construction.
 */
package com.veltavo.player.timelinemanager

import com.veltavo.player.common.events.EventConsumer
import com.veltavo.player.events.EventPublisher
import com.veltavo.player.common.events.PlaybackStateEvent
import com.veltavo.player.common.events.RangeChangeEvent
import com.veltavo.player.common.models.PlayheadData
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.common.models.getStreamInfo
import com.veltavo.player.common.models.timeline.AdBreak
import com.veltavo.player.common.models.timeline.Chapter
import com.veltavo.player.common.models.timeline.LinearAd
import com.veltavo.player.common.models.timeline.Range
import com.veltavo.player.common.models.timeline.Timeline
import com.veltavo.player.common.models.timeline.vastdata.AdBreakData
import com.veltavo.player.common.models.timeline.vastdata.AdData
import com.veltavo.player.common.models.timeline.vastdata.CompanionAdData
import com.veltavo.player.common.models.timeline.vastdata.LinearAdData
import com.veltavo.player.common.models.timeline.vastdata.ViewableImpression
import com.veltavo.player.common.models.timeline.vastdata.IconData
import com.veltavo.player.common.models.timeline.vastdata.NonLinearAdData
import com.veltavo.player.timeline.PlayerTimelineAdUtil
import com.veltavo.player.utils.lifecycle.LifecycleAware
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * Reads the ad breaks of the stream's timeline payload and publishes the range that the playhead
 * is in (an ad of a break, or content) each time it changes: on progress, on a start and on a seek.
 * The session's [timelineAdUtil] holds the loaded stream's ad breaks, for the time conversion.
 * The payload's other parts (its non-linear ads and features) are read by [timelineData].
 */
class TimelineManager(
    private val eventConsumer: EventConsumer,
    private val eventPublisher: EventPublisher,
    private val timelineAdUtil: PlayerTimelineAdUtil,
) : LifecycleAware {
    /**
     * Disposing this stops both event subscriptions made in init.
     */
    override val compositeDisposable = CompositeDisposable()

    /**
     * Holds the chapters and single ads in stream order, but not the breaks themselves.
     */
    private var ranges: List<Range> = emptyList()
    private var activeRange: Range? = null

    init {
        // Loads the primary stream when a playable loads, and loads a stream again only when it is
        // the fallback. For a seek, the target position stands in as the playhead, so the range
        // event fires at the target before any progress arrives.
        eventConsumer.playbackStateEventsObservable.subscribe { event ->
            when (event) {
                is PlaybackStateEvent.PlayableLoadedEvent ->
                    load(event.playable().getStreamInfo(StreamInfo.Type.PRIMARY))
                is PlaybackStateEvent.StreamLoadedEvent ->
                    if (event.playable().type == StreamInfo.Type.FALLBACK) load(event.playable())
                is PlaybackStateEvent.SeekRequestedEvent ->
                    update(event.playheadData.copy(streamPlayheadMs = event.seekPosition))
                is PlaybackStateEvent.PlaybackStartedEvent -> update(event.playheadData)
                else -> Unit
            }
        }.addTo(compositeDisposable)
        eventConsumer.playbackProgressObservable.subscribe { update(it.progress()) }.addTo(compositeDisposable)
    }

    private fun load(streamInfo: StreamInfo?) {
        // Cleared so the first update after a load always publishes, even at an unchanged
        // position.
        activeRange = null
        ranges = streamInfo?.timelinePayload?.let { payload ->
            try {
                // Both the decoding failures and valueOf on an unknown break or ad type throw
                // IllegalArgumentException. In either case the stream gets no ranges and no ad
                // breaks.
                toRanges(json.decodeFromString(TimelinePayload.serializer(), payload), streamInfo.url)
            } catch (e: IllegalArgumentException) {
                null
            }
        }.orEmpty()
        // Several ads share one parent, so distinct leaves one span per break. A break without ads
        // has no LinearAd, so it gives no span. Each span runs from the break's start time up to,
        // but not including, its end time.
        timelineAdUtil.adBreaks = ranges.filterIsInstance<LinearAd>().map { it.parent }.distinct().map { it.startTime until it.endTime }
    }

    private fun update(playhead: PlayheadData) {
        // When no range holds the playhead, the last active range is kept and nothing is
        // published.
        val range = ranges.firstOrNull { playhead.streamPlayheadMs in it } ?: return
        // Ranges are compared by identity. Ranges rebuilt by a new load never match the old ones,
        // which the clearing in load also ensures.
        if (range !== activeRange) {
            activeRange = range
            eventPublisher.publish(RangeChangeEvent(range, playhead))
        }
    }

    /** The breaks' ads, and content chapters around them, in stream order. */
    private fun toRanges(payload: TimelinePayload, id: String): List<Range> {
        lateinit var segments: List<Range>
        // The timeline reads its segments through this lambda, but they are assigned only after
        // the breaks and chapters, which need the timeline, exist. Reading them before that
        // assignment throws.
        val timeline = Timeline(id, 0, payload.durationMs, null, false, { segments }, {})
        // Breaks are sorted so that the chapter pass below can walk them in order. A break's
        // duration is the sum of its ads.
        val breaks = payload.adBreaks.sortedBy { it.startMs }.map { adBreak ->
            AdBreak(
                adBreak.startMs,
                adBreak.ads.sumOf { it.durationMs },
                timeline,
                AdBreakData(adBreak.id, AdBreakData.AdBreakType.valueOf(adBreak.type), adBreak.spliceEventId),
            ).apply {
                // Each ad starts where the previous one ended. For example, a break at 60000 with
                // ads of 15000 and 30000 gives ads at 60000 and 75000.
                var start = startTime
                children = adBreak.ads.mapIndexed { index, ad ->
                    LinearAd(index, start, ad.durationMs, this, ad.toData()).also { start += ad.durationMs }
                }
            }
        }
        val chapters = ArrayList<Range>()
        // A null is appended to the breaks so that the last pass closes a chapter at the payload's
        // duration.
        var contentStart = 0L
        (breaks + null).forEach { adBreak ->
            val contentEnd = adBreak?.startTime ?: payload.durationMs
            // Chapters of zero or negative length are skipped, such as before a break at 0 or
            // between adjacent breaks. With a first break at 60000, the first chapter is 0 with
            // length 60000.
            if (contentEnd > contentStart) chapters.add(Chapter(contentStart, contentEnd - contentStart, timeline))
            // The next chapter starts at the break's end time.
            adBreak?.let { contentStart = it.endTime }
        }
        // The timeline's own segments are the chapters and the whole breaks, whereas the manager
        // tracks the single ads within the breaks.
        segments = (chapters + breaks).sortedBy { it.startTime }
        return (chapters + breaks.flatMap { it.children }).sortedBy { it.startTime }
    }

    private fun TimelinePayload.Ad.toData() = LinearAdData(
        id,
        LinearAdData.Type.valueOf(type),
        durationMs,
        object : AdData.BeaconEvents {
            // Inside the anonymous objects, this@toData is needed because a bare name would refer
            // to the override being defined.
            override val impressions = this@toData.impressions
        },
        object : AdData.AdSourceMetadata {
            override val adId = this@toData.id
            override val adSource = this@toData.adSource
            override val adSystem = this@toData.adSystem
            override val creativeId = this@toData.creativeId
            override val campaignId = this@toData.campaignId
            override val copyCode = this@toData.copyCode
            override val creativeName = this@toData.creativeName
        },
        viewableImpressions = viewableImpressions,
        clickThrough = clickThrough,
        icons = icons,
        companions = companions,
    )

    /** The stream's duration, its ad breaks, its non-linear ads and its features, as the timeline payload gives them. */
    @Serializable
    private class TimelinePayload(
        val durationMs: Long,
        val adBreaks: List<AdBreakPayload> = emptyList(),
        val nonLinearAds: List<NonLinearAdData> = emptyList(),
        val streamProviderSessionId: String? = null,
        val features: List<String> = emptyList(),
    ) {
        @Serializable
        class AdBreakPayload(val id: String, val type: String, val startMs: Long, val spliceEventId: String? = null, val ads: List<Ad>)

        // The defaults let a payload omit these fields, and the type default has to be a name that
        // LinearAdData.Type.valueOf accepts.
        @Serializable
        class Ad(
            val id: String,
            val durationMs: Long,
            val type: String = "AD",
            val adSource: String = "",
            val adSystem: String = "",
            val creativeId: String = "",
            val campaignId: String = "",
            val copyCode: String = "",
            val creativeName: String = "",
            val impressions: List<String> = emptyList(),
            val viewableImpressions: List<ViewableImpression>? = null,
            val clickThrough: String? = null,
            val icons: List<IconData> = emptyList(),
            val companions: List<CompanionAdData>? = null,
        )
    }

    /** The stream's non-linear ads, its provider's session and its features, as its timeline payload gives them. */
    class TimelineData(val nonLinearAdData: List<NonLinearAdData>, val streamProviderSessionId: String?, val features: List<String>)

    companion object {
        /**
         * With unknown keys ignored, extra fields in the payload do not fail decoding.
         */
        private val json = Json { ignoreUnknownKeys = true }

        /**
         * Decodes the payload again on each call. A stream without a payload gives empty lists and
         * a null session id.
         */
        fun StreamInfo.timelineData(): TimelineData {
            val payload = timelinePayload?.let { json.decodeFromString(TimelinePayload.serializer(), it) }
            return TimelineData(payload?.nonLinearAds.orEmpty(), payload?.streamProviderSessionId, payload?.features.orEmpty())
        }
    }
}

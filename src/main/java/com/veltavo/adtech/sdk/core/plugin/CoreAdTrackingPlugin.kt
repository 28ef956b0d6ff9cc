/*
 * Turns player events into ad-tracking input and hands it to a LinearAdTracker. For each stream
 * whose result is a success, the session flow emits a PlaybackStream. That stream carries three
 * conflated flows built from the EventConsumer's Rx observables: the active ad or content range,
 * the player state, and the playhead. Linear-ad ranges are enriched with break placement,
 * category, break index and break offset taken from the ad's timeline. Both launched coroutines,
 * and the state flows shared inside them, live in one scope that the first teardown event cancels.
 */
package com.veltavo.adtech.sdk.core.plugin

import com.veltavo.adtech.common.Optional
import com.veltavo.adtech.common.SchedulerProvider
import com.veltavo.adtech.common.toOptional
import com.veltavo.adtech.sdk.core.domain.AdRange
import com.veltavo.adtech.sdk.core.domain.AdRange.AdBreakRange
import com.veltavo.adtech.sdk.core.domain.AdRange.AdBreakRange.AdBreakPlacement
import com.veltavo.adtech.sdk.core.domain.AdRange.LinearAdRange
import com.veltavo.adtech.sdk.core.domain.AdRange.LinearAdRange.LinearAdCategory
import com.veltavo.adtech.sdk.core.domain.LinearAdTracker
import com.veltavo.adtech.sdk.core.domain.PlaybackAdTrackerFactory
import com.veltavo.adtech.sdk.core.domain.PlaybackStream
import com.veltavo.adtech.sdk.core.domain.PlayerState
import com.veltavo.adtech.sdk.core.telemetry.TelemetryAdTrackerFactory
import com.veltavo.adtech.sdk.playerservices.StreamResult
import com.veltavo.adtech.sdk.playerservices.playbackStoppedObservable
import com.veltavo.adtech.sdk.playerservices.streamSessionFlow
import com.veltavo.adtech.sdk.playerservices.teardownEventsObservable
import com.veltavo.adtech.sdk.playerservices.toLinearAdInfo
import com.veltavo.adtech.sdk.telemetry.TelemetryDispatcher
import com.veltavo.player.common.events.EventConsumer
import com.veltavo.player.common.events.PlaybackStateEvent
import com.veltavo.player.common.models.timeline.AdBreak
import com.veltavo.player.common.models.timeline.LinearAd
import com.veltavo.player.common.models.timeline.vastdata.AdBreakData
import com.veltavo.player.common.models.timeline.vastdata.LinearAdData
import com.veltavo.player.common.plugin.PlayerPluginInstance
import com.ralranex.adtech.common.Duration
import com.ralranex.adtech.common.Playhead
import io.reactivex.Observable
import io.reactivex.rxkotlin.ofType
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.asFlow
import kotlinx.coroutines.rx2.awaitFirstOrNull
import timber.log.Timber
import kotlin.math.max

/**
 * When no tracker is passed, the default is built from the progress interval, a fixed
 * Duration(250L) and a telemetry tracker factory that is null unless a telemetry dispatcher is
 * given.
 */
internal class CoreAdTrackingPlugin(
    linearAdProgressInterval: Long,
    private val playerEvents: EventConsumer,
    telemetry: TelemetryDispatcher?,
    linearAdTrackerTelemetry: PlaybackAdTrackerFactory? = telemetry?.let { TelemetryAdTrackerFactory(it) },
    linearAdTracker: LinearAdTracker = LinearAdTracker(
        linearAdProgressInterval,
        Duration(250L),
        linearAdTrackerTelemetry
    ),
    coroutineDispatcher: CoroutineDispatcher = Dispatchers.Default,
    private val schedulerProvider: SchedulerProvider = SchedulerProvider.createDefault()
) : PlayerPluginInstance {
    private val pluginName = "core-adtech-plugin"

    // This scope owns every coroutine the plugin starts, so cancelling it once stops tracking, the
    // range collection and the stateIn sharing together.
    private val scope = CoroutineScope(coroutineDispatcher)

    init {
        Timber.d("Initialize Core Ad Tracking Plugin")
        scope.launch {
            // the first teardown event ends the plugin's scope
            playerEvents.teardownEventsObservable().take(1).awaitFirstOrNull()
            Timber.d("Tear-down Core Ad Tracking Plugin")
            scope.cancel()
        }
        scope.launch {
            val sessionFlow = playerEvents.streamSessionFlow { streamEvent, streamResult, _ ->
                val result = streamResult.await()
                // A stream that does not resolve to Success emits no PlaybackStream, so it is
                // never tracked.
                if (result !is StreamResult.Success) return@streamSessionFlow

                // With WhileSubscribed, the upstream Rx chain runs only while the tracker
                // collects. Until a real event arrives, collectors see Playhead(0L), or Playing at
                // 0 for the player state.
                val playheadFlow = createPlaybackStateFlow()
                    .stateIn(this@launch, SharingStarted.WhileSubscribed(), Playhead(0L))
                val playerStateFlow = createEventFlow()
                    .stateIn(this@launch, SharingStarted.WhileSubscribed(), PlayerState.Playing(Playhead(0L)))
                // The conflated buffer keeps only the latest range change when the tracker falls
                // behind, so a quick series of changes can reach it as only the final range.
                val activeRangeFlow = playerEvents.activeRangeChangeObservable
                    .asFlow()
                    .buffer(Channel.CONFLATED)
                    .map { event ->
                        val range = event.range
                        // Every range that is not a LinearAd, whatever its kind, becomes a content
                        // range starting at its start time.
                        if (range !is LinearAd) {
                            AdRange.ContentRange(Playhead(range.startTime))
                        } else {
                            buildLinearAd(range)
                        }
                    }

                emit(
                    PlaybackStream(
                        result.session.sessionId,
                        streamEvent.content.id,
                        result.streamInfo.streamMode.isLiveContent(),
                        activeRangeFlow,
                        playerStateFlow,
                        playheadFlow
                    )
                )
            }
            linearAdTracker.track(sessionFlow)
        }
    }

    fun getPlayerEvents(): EventConsumer {
        return playerEvents
    }

    // Started, paused and seek-requested events map to PlayerState values, and every other
    // playback event becomes an empty Optional that the ofType filter drops, because an Rx map
    // cannot emit null. Stopped is merged in from a separate observable. distinctUntilChanged then
    // suppresses consecutive equal states, and conflation keeps only the newest one for a slow
    // collector.
    private fun createEventFlow(): Flow<PlayerState> {
        return playerEvents.allEventsObservable
            .ofType<PlaybackStateEvent>()
            .observeOn(schedulerProvider.io())
            .map { event ->
                when (event) {
                    is PlaybackStateEvent.PlaybackStartedEvent ->
                        PlayerState.Playing(Playhead(event.playheadData.streamPlayheadMs))
                    is PlaybackStateEvent.PlaybackPausedEvent ->
                        PlayerState.Paused(Playhead(event.playheadData.streamPlayheadMs))
                    is PlaybackStateEvent.SeekRequestedEvent ->
                        PlayerState.Seeked(
                            Playhead(event.playheadData.streamPlayheadMs),
                            Playhead(event.seekPosition)
                        )
                    else -> null
                }.toOptional()
            }
            .ofType<Optional.Some<PlayerState>>()
            .map { it.value }
            .mergeWith(
                playerEvents.playbackStoppedObservable().map { PlayerState.Stopped }
            )
            .distinctUntilChanged()
            .asFlow()
            .buffer(Channel.CONFLATED)
    }

    // State events are ignored until the first PlaybackStarted, and seek requests are excluded
    // entirely. Their remaining playheads are merged with progress ticks, and consecutive equal
    // values are dropped. For example, started at 1000, progress 1000, then progress 1500 emits
    // 1000 and then 1500.
    private fun createPlaybackStateFlow(): Flow<Playhead> {
        val playbackStateFlow = playerEvents.playbackStateEventsObservable
            .skipWhile { it !is PlaybackStateEvent.PlaybackStartedEvent }
            .filter { it !is PlaybackStateEvent.SeekRequestedEvent }
            .map { it.playheadData.streamPlayheadMs }

        val playbackProgressFlow = playerEvents.playbackProgressObservable
            .map { it.progress().streamPlayheadMs }

        return Observable.merge(playbackStateFlow, playbackProgressFlow)
            .observeOn(schedulerProvider.io())
            .distinctUntilChanged()
            .map { Playhead(it) }
            .asFlow()
            .buffer(Channel.CONFLATED)
    }

    private suspend fun buildLinearAd(ad: LinearAd): LinearAdRange {
        val adData = ad.getData()
        val breakData = ad.parent.getData()
        // Any break type other than PREROLL or POSTROLL is reported as a midroll.
        val breakType = when (breakData.type) {
            AdBreakData.AdBreakType.PREROLL -> AdBreakPlacement.PREROLL
            AdBreakData.AdBreakType.POSTROLL -> AdBreakPlacement.POSTROLL
            else -> AdBreakPlacement.MIDROLL
        }

        // This when has no else branch, so adding a LinearAdData.Type value makes this stop
        // compiling until the new value is mapped.
        val category = when (adData.type) {
            LinearAdData.Type.AD -> LinearAdCategory.AD
            LinearAdData.Type.FILLER -> LinearAdCategory.FILLER
            LinearAdData.Type.KIDS_BUMPER -> LinearAdCategory.KIDS_BUMPER
            LinearAdData.Type.SPONSOR -> LinearAdCategory.SPONSOR
        }

        // A missing splice event id is passed on as an empty string, and the break's child count
        // is used as the number of ads in the break.
        val placementInfo = AdBreakRange(
            Playhead(ad.parent.startTime),
            Duration(ad.parent.duration),
            ad.parent.children.size,
            breakData.id,
            breakData.spliceEventId ?: "",
            breakType,
            ad.parent.computeBreakIndex()
        )

        return LinearAdRange(
            adData.toLinearAdInfo(),
            ad.index,
            Playhead(ad.startTime),
            Duration(ad.duration),
            placementInfo,
            ad.computeBreakOffset(),
            category
        )
    }

    // Only midrolls get a non-zero index, and a leading preroll is excluded from the count. For
    // breaks [preroll, A, B], A gets 0 and B gets 1. For [A, B] with no preroll, A gets 0 and B
    // gets 1 as well. An empty break list gives 0.
    private suspend fun AdBreak.computeBreakIndex(): Int {
        val adBreak = this
        val timeline = adBreak.parent
        val breakData = adBreak.getData()
        if (breakData.type == AdBreakData.AdBreakType.MIDROLL) {
            // account for preroll
            val index = timeline.adBreaks.firstOrNull()?.let {
                if (it.getData().type == AdBreakData.AdBreakType.PREROLL) max(
                    timeline.adBreaks.indexOf(adBreak) - 1, 0
                )
                else timeline.adBreaks.indexOf(adBreak)
            } ?: 0
            return index
        } else {
            return 0
        }
    }

    // start of this ad's break shifted by the durations of all breaks before it
    private fun LinearAd.computeBreakOffset(): Playhead {
        val adBreak = this.parent
        val allAdBreaks = this.parent.parent.adBreaks
        // The breaks taken are those listed before this one, compared by equality. If this break
        // is not in the list, takeWhile returns every break.
        val previousAdBreaks = allAdBreaks.takeWhile { it != adBreak }
        // For example, previous breaks of 30000 and 60000 added to a break start of 600000 give an
        // offset of 690000.
        val breakDuration = Duration(previousAdBreaks.sumOf { it.duration })
        return Playhead(adBreak.startTime).add(breakDuration)
    }
}

package com.veltavo.adtech.sdk.playerservices

import com.ralranex.adtech.common.Ad
import com.veltavo.player.common.events.EventConsumer
import com.veltavo.player.common.events.LifecycleEvent
import com.veltavo.player.common.events.PlaybackStateEvent
import com.veltavo.player.common.events.TimelineUpdatedEvent
import com.veltavo.player.common.models.ContentMetadata
import com.veltavo.player.common.models.Playable
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.common.models.getStreamInfo
import com.veltavo.player.timelinemanager.TimelineManager.Companion.timelineData
import com.veltavo.adtech.core.models.StreamFeature
import com.veltavo.player.common.models.timeline.AdBreak
import com.veltavo.player.common.models.timeline.LinearAd
import com.veltavo.player.common.models.timeline.vastdata.AdBreakData
import com.veltavo.player.common.models.timeline.vastdata.AdData
import com.veltavo.player.common.models.timeline.vastdata.LinearAdData
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.rxkotlin.ofType
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.rx2.asFlow

/** A load of the player: the content it plays. */
data class StreamEvent(val content: ContentMetadata)

/** One playback of a stream: its id. */
data class PlaybackSession(val sessionId: String)

/** How a load ended: its stream loaded, or it failed. */
sealed class StreamResult {
    data class Success(val session: PlaybackSession, val streamInfo: StreamInfo) : StreamResult()
    data class Failure(val event: PlaybackStateEvent) : StreamResult()
}

/** The player's teardown: its screen was destroyed. */
fun EventConsumer.teardownEventsObservable(): Observable<LifecycleEvent.DestroyEvent> =
    allEventsObservable.ofType()

/** Each stop of the playback. */
fun EventConsumer.playbackStoppedObservable(): Observable<PlaybackStateEvent.StoppedEvent> =
    playbackStateEventsObservable.ofType()

/**
 * Runs [block] for each load of the player, with the load, its result once its media is prepared
 * (or its stream loads) or a fatal error ends it, and the timeline's updates; a new load cancels
 * the block of the one before.
 */
@OptIn(ExperimentalCoroutinesApi::class)
fun <T> EventConsumer.streamSessionFlow(
    block: suspend FlowCollector<T>.(StreamEvent, Deferred<StreamResult>, Flow<TimelineUpdatedEvent>) -> Unit,
): Flow<T> = loadEventsObservable.ofType<PlaybackStateEvent.LoadStartedEvent>().asFlow()
    .transformLatest { load ->
        val result = CompletableDeferred<StreamResult>()
        val outcome = loadEventsObservable
            .skipWhile { it !== load }
            .filter { it !is PlaybackStateEvent.LoadStartedEvent }
            .firstElement()
            .subscribe { event ->
                val streamInfo = when (event) {
                    is PlaybackStateEvent.StreamLoadedEvent -> event.playable()
                    is PlaybackStateEvent.MediaPreparedEvent -> event.playable.getStreamInfo(StreamInfo.Type.PRIMARY)
                    else -> null
                }
                result.complete(
                    if (streamInfo != null) {
                        StreamResult.Success(PlaybackSession(load.sessionId), streamInfo)
                    } else {
                        StreamResult.Failure(event)
                    }
                )
            }
        try {
            block(StreamEvent(load.contentMetadata), result, timelineUpdateObservable.asFlow())
        } finally {
            outcome.dispose()
        }
    }

/** The ad of a linear ad's data, for the ad trackers. */
fun AdData.toLinearAdInfo(): Ad = Ad(
    adSourceMetadata = Ad.AdSourceMetadata(
        adSourceMetadata.advertiserId, adSourceMetadata.campaignId, adSourceMetadata.creativeName,
        adSourceMetadata.lineItemId, adSourceMetadata.placementId,
    ),
    adSource = adSourceMetadata.adSource,
    adSystem = adSourceMetadata.adSystem,
    creatives = listOf(Ad.Creative(adId, apiFramework, adSourceMetadata.creativeId)),
    copy = Ad.CopyInfo(adSourceMetadata.copyCode),
    adId = adId,
    beaconsImpressions = beacons.impressions,
)

/** What the player services give of the stream's ads. */
object PlayerServices {
    /** The ad's data as the stream describes it. */
    fun linearAdData(ad: LinearAd): Single<LinearAdData> = Single.fromCallable { ad.getData() }
}

/** Whether the stream's timeline payload lists [feature]. */
fun StreamInfo.hasFeature(feature: StreamFeature): Boolean = feature.name in timelineData().features

/** The linear ad's data, as the player services give it. */
fun LinearAd.getLinearAdData(): Single<LinearAdData> = PlayerServices.linearAdData(this)

/** The ad break's data, as the stream describes it. */
fun AdBreak.getAdBreakData(): Single<AdBreakData> = Single.fromCallable { getData() }

/** The features of the playable's primary stream (none without a playable or its stream). */
fun Playable?.toStreamFeatures(): Set<StreamFeature> =
    this?.getStreamInfo(StreamInfo.Type.PRIMARY)?.timelineData()?.features
        ?.let { listed -> StreamFeature.values().filter { it.name in listed }.toSet() }.orEmpty()

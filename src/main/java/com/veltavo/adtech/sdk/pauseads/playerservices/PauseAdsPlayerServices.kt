/*
 * Adapts the player's Rx event streams and session data into the four shared flows that the
 * pause-ads domain reads through PlayerEventsSource. Each override returns a property built once
 * at construction. The progress flow turns a stream session into a Pending state and then Ready
 * states that carry a PauseStream. The other three map playback, chapter-range and user-input
 * events onto domain values. Rx sources move to the UI scheduler, become flows and are shared in
 * overlayScope, so their lifetime follows that scope.
 */
package com.veltavo.adtech.sdk.pauseads.playerservices

import android.os.SystemClock
import com.veltavo.adtech.common.MonotonicMillis
import com.veltavo.adtech.common.Optional
import com.veltavo.adtech.common.SchedulerProvider
import com.veltavo.adtech.common.Timestamp
import com.veltavo.adtech.common.models.DeviceType
import com.veltavo.adtech.core.models.StreamFeature
import com.veltavo.adtech.common.toOptional
import com.veltavo.adtech.core.models.SessionModel
import com.veltavo.adtech.pauseads.domain.interactor.InteractionEvent
import com.veltavo.adtech.pauseads.domain.interactor.PauseAdState
import com.veltavo.adtech.pauseads.domain.interactor.PlayerState
import com.veltavo.adtech.pauseads.domain.interactor.PauseStream
import com.veltavo.adtech.pauseads.domain.interactor.PlayerEventsSource
import com.veltavo.adtech.pir.services.buildPirId
import com.veltavo.adtech.sdk.playerservices.StreamResult
import com.veltavo.adtech.sdk.playerservices.hasFeature
import com.veltavo.adtech.sdk.playerservices.streamSessionFlow
import com.veltavo.player.timelinemanager.TimelineManager.Companion.timelineData
import com.veltavo.player.common.events.EventConsumer
import com.veltavo.player.common.events.LifecycleEvent
import com.veltavo.player.common.events.PlaybackStateEvent
import com.veltavo.player.common.events.ScrubActionEvent
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.common.models.timeline.Chapter
import com.veltavo.player.ui.common.events.UserInput
import com.veltavo.player.ui.common.events.UserInputEvent

import io.reactivex.Observable
import io.reactivex.rxkotlin.ofType

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.rx2.asFlow

class PauseAdsPlayerServices(
    playerEvents: EventConsumer,
    overlayScope: CoroutineScope,
    sessionStateFlow: Flow<SessionModel>,
    deviceType: DeviceType,
    schedulerProvider: SchedulerProvider = SchedulerProvider.createDefault(),
) : PlayerEventsSource {

    override fun playerStates(): SharedFlow<PlayerState> = playbackEventFlow

    override fun visibilityFlow(): SharedFlow<Boolean> = chapterActiveFlow

    override fun progressFlow(): SharedFlow<PauseAdState> = pauseAdStateFlow

    override fun scrubEvents(): SharedFlow<InteractionEvent> = uiActionFlow

    /**
     * Sharing starts with the first subscriber and keeps running in overlayScope after that. There
     * is no replay, so a collector that joins late sees only states emitted after it subscribed.
     */
    private val pauseAdStateFlow: SharedFlow<PauseAdState> = playerEvents.streamSessionFlow<PauseAdState> {
        contentEvent, playableDeferred, durationEventFlow ->
        val progressFlow: FlowCollector<PauseAdState> = this
        // Pending goes out before the stream result is awaited. If the result is not a Success,
        // the block returns here and Pending stays the last state for that session.
        progressFlow.emit(PauseAdState.Pending)
        val playableWithInfo =
            playableDeferred.await() as? StreamResult.Success ?: return@streamSessionFlow
        val playable = playableWithInfo.session
        val streamInfo = playableWithInfo.streamInfo
        val pauseEnabled = streamInfo.isPauseAdsEnabled()
        // The stream's timeline payload is the same at each duration event: it is read once.
        val timelineData = streamInfo.timelineData()

        // collectLatest cancels the inner duration collection whenever a new session state arrives
        // and restarts it with that state. This way every later Ready uses the newest user id and
        // ad-tracking flag.
        sessionStateFlow.collectLatest { sessionState ->
            durationEventFlow.collect { durationKitEvent ->
                val pauseAd = timelineData
                    .nonLinearAdData
                    .firstOrNull { ad -> ad.type == "pause" || ad.type == null }
                    ?.toCoreAd()
                val pauseStream = PauseStream(
                    pauseEnabled,
                    pauseAd,
                    PauseStream.StreamContext(
                        buildPirId(
                            sessionState.userModel?.userId,
                            deviceType,
                            sessionState.limitAdTracking ?: false
                        ),
                        playable.sessionId,
                        sessionState.sessionId,
                        contentEvent.content.id,
                        sessionState.userModel?.userId,
                        deviceType.formFactor.name,
                        null,
                        sessionState.limitAdTracking,
                        false,
                    ),
                    playable.sessionId,
                    contentEvent.content,
                    contentEvent.content.id,
                    streamInfo,
                    timelineData.streamProviderSessionId,
                    streamInfo.url
                )
                progressFlow.emit(PauseAdState.Ready(pauseStream))
            }
        }
    }.shareIn(overlayScope, SharingStarted.Lazily)

    /**
     * Emits true only when the active range moves between a Chapter and anything else. Sharing
     * starts eagerly with a replay of one, so a new subscriber gets the latest visibility at once.
     * The conflated buffer keeps only the newest value for a slow collector.
     */
    private val chapterActiveFlow: SharedFlow<Boolean> = playerEvents.activeRangeChangeObservable
        .observeOn(schedulerProvider.ui())
        .map { it.range is Chapter }
        .distinctUntilChanged()
        .asFlow()
        .buffer(Channel.CONFLATED)
        .shareIn(overlayScope, SharingStarted.Eagerly, 1)

    /**
     * Merges three Rx sources into one state stream. Events that map to no PlayerState are
     * dropped, and consecutive equal states collapse into one. The upstream runs only while
     * someone collects, and the last state is replayed to new collectors.
     */
    private val playbackEventFlow: SharedFlow<PlayerState> = Observable.merge(
        playerEvents.playbackStateEventsObservable,
        playerEvents.scrubActionEventObservable,
        playerEvents.lifecycleEventObservable
    ).observeOn(schedulerProvider.ui())
        .map { event ->
            when (event) {
                is PlaybackStateEvent.PlaybackPausedEvent -> PlayerState.Paused(
                    Timestamp(event.playheadData.streamPlayheadMs),
                    Timestamp(event.playheadData.contentPlayheadMs),
                    MonotonicMillis(SystemClock.elapsedRealtime())
                )
                is PlaybackStateEvent.PlaybackStartedEvent -> PlayerState.Playing
                is PlaybackStateEvent.SeekRequestedEvent -> PlayerState.Seeking
                is ScrubActionEvent -> PlayerState.Scrubbing
                is LifecycleEvent.ExitEvent -> PlayerState.Exiting
                else -> null
            }.toOptional()
        }
        .ofType<Optional.Some<PlayerState>>()
        .map { it.value }
        .distinctUntilChanged()
        .asFlow()
        .buffer(Channel.CONFLATED)
        .shareIn(overlayScope, SharingStarted.WhileSubscribed(), 1)

    /**
     * A key yields KeyPress only on its up action, and any click yields TouchUp. Repeats are not
     * filtered and nothing is replayed, and a slow collector loses older events to the conflated
     * buffer.
     */
    private val uiActionFlow: SharedFlow<InteractionEvent> = playerEvents.uiEventObservable
        .observeOn(schedulerProvider.ui())
        .ofType<UserInputEvent>()
        .map { event ->
            when (val input = event.input) {
                // 1 is the "up" action of the underlying input event
                is UserInput.Key -> if (input.keyEvent.action == 1) InteractionEvent.KeyPress else null
                is UserInput.Click -> InteractionEvent.TouchUp
                else -> null
            }.toOptional()
        }
        .ofType<Optional.Some<InteractionEvent>>()
        .map { it.value }
        .asFlow()
        .buffer(Channel.CONFLATED)
        .shareIn(overlayScope, SharingStarted.WhileSubscribed())
}

internal fun StreamInfo.isPauseAdsEnabled(): Boolean = !this.hasFeature(StreamFeature.PAUSE_ADS)

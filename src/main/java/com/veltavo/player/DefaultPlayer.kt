/*
 * Implements the playback controller that sits between callers, a media resolver, an ExoPlayer
 * wrapper and a cast sender, sending every public call to the cast sender while casting and to the
 * local pipeline otherwise. A local load publishes LoadStartedEvent, may wait on an interrupt
 * callback, fetches user preferences and asks the resolver to resolve the content. The resolved
 * item comes back through observeMediaItems and is handed to the wrapper. State that the class
 * tracks (position, autoPlay, stream mode, DVR flag, error flag) is updated from the event streams
 * it subscribes to in init. That state is reused when the app returns from the background, when a
 * cast session ends and on reload.
 */
package com.veltavo.player

import com.veltavo.player.cast.CastRemotePlayerEvent
import com.veltavo.player.cast.RemotePlayer
import com.veltavo.player.common.core.LoadInterruptResult
import com.veltavo.player.common.core.Player
import com.veltavo.player.common.core.SeekInitiator
import com.veltavo.player.common.core.SeekRequest
import com.veltavo.player.common.di.DebugSettings
import com.veltavo.player.common.errors.PlayerException
import com.veltavo.player.common.events.EventConsumer
import com.veltavo.player.common.events.LifecycleEvent
import com.veltavo.player.common.events.OverlayEvents
import com.veltavo.player.common.events.PictureInPictureEvent
import com.veltavo.player.common.events.PlayerErrorCode
import com.veltavo.player.common.events.PlaybackStateEvent
import com.veltavo.player.common.events.ScrubPositionEvent
import com.veltavo.player.common.models.ContentMetadata
import com.veltavo.player.common.models.MediaItem
import com.veltavo.player.common.models.PlaybackPosition
import com.veltavo.player.common.models.StreamMode
import com.veltavo.player.common.models.isDVREnabled
import com.veltavo.player.common.userpreferences.PlayerUserPreferencesData
import com.veltavo.player.config.PlayerConfig
import com.veltavo.player.events.EventPublisher
import com.veltavo.player.exoplayer.ExoPlayerWrapper
import com.veltavo.player.instrumentation.AnalyticsInstrumentation
import com.veltavo.player.instrumentation.Instrumentable
import com.veltavo.player.playbackinfo.MediaItemResolver
import com.veltavo.player.pref.PlayerUserPreferenceManager
import com.veltavo.player.timeline.PlayerTimeConversion
import com.veltavo.player.tracks.TrackControls
import com.veltavo.player.utils.lifecycle.ContainerLifecycleManager
import com.veltavo.player.utils.lifecycle.LifecycleAware
import com.veltavo.player.utils.lifecycle.LifecycleOptions
import com.veltavo.player.utils.log.Logger
import com.veltavo.player.utils.session.PlaybackSessionIdProvider
import com.veltavo.player.volume.VolumeControls
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import java.util.concurrent.TimeUnit
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Construction has side effects: init subscribes to the resolver and event streams and registers
 * this object with containerLifecycleManager, so the player reacts to lifecycle callbacks as soon
 * as it is built.
 */
internal class DefaultPlayer(
    private val exoPlayerWrapper: ExoPlayerWrapper,
    private val mediaItemResolver: MediaItemResolver,
    private val eventPublisher: EventPublisher,
    override val events: EventConsumer,
    override val overlayEvents: OverlayEvents,
    private val containerLifecycleManager: ContainerLifecycleManager,
    override val trackControls: TrackControls,
    val volumeControls: VolumeControls,
    private val castSenderController: RemotePlayer,
    private val playbackSessionIdProvider: PlaybackSessionIdProvider,
    private val playerUserPreferenceManager: PlayerUserPreferenceManager,
    private val playerTimeConversionUtil: PlayerTimeConversion,
    private val loadInterruptCallback: ((ContentMetadata) -> Single<LoadInterruptResult>)?
) : Player, LifecycleAware, Instrumentable {
    /**
     * Set when a resolved item is handed to the wrapper and cleared whenever playback is released,
     * so a non-null value means the wrapper holds loaded media.
     */
    private var currentMediaItem: MediaItem? = null
    /**
     * Last metadata passed to loadMedia. Unlike currentMediaItem it survives backgrounding and is
     * cleared only by stop().
     */
    private var currentMetadata: ContentMetadata? = null
    /**
     * Start position used for the next prepared item. It is set from metadata on load, from
     * progress events, from cast progress, on background release and to the live edge on reload.
     */
    private var playbackPosition: PlaybackPosition = PlaybackPosition.ContentPlaybackPosition(0)

    /**
     * Remembers the caller's last play or pause intent, so that prepare, reload and foreground
     * resume reuse it.
     */
    private var autoPlay: Boolean = true
    /**
     * Latches true on the first started or paused event. Only the background-release path resets
     * it.
     */
    private var playbackStarted: Boolean = false
    /**
     * True only after a non-recoverable PlayerErrorEvent, and cleared by clearErrorState. While
     * set, onForegroundEntered skips reloading.
     */
    private var inErrorState: Boolean = false
    /**
     * Taken from the latest PlayableLoadedEvent. Together with streamMode, it decides whether
     * reload jumps to the live edge.
     */
    private var dvrEnabled: Boolean = true
    private var streamMode: StreamMode = StreamMode.Vod
    private var wasBackgrounded: Boolean = false
    /**
     * -1 is the "no scrub active" sentinel. Any other value is the scrub position in content time.
     */
    private var scrubPositionMs = -1L
    /**
     * Held between startScrubbing and skipStop so that the final seek reports who started the
     * scrub, then reset to APP.
     */
    private var seekInitiator = SeekInitiator.APP
    override val compositeDisposable: CompositeDisposable = CompositeDisposable()
    /**
     * Holds only the progress subscription, so that loadMedia can stop progress updates without
     * disposing anything else.
     */
    private val progressDisposable = CompositeDisposable()
    /**
     * Last playback state seen. play() and pause() read it to ignore calls once playback has
     * stopped.
     */
    private var playbackStateEvent: PlaybackStateEvent = PlaybackStateEvent.IdleEvent()
    /**
     * Ticker driving an active scrub. It is disposed by cancelScrub, skipStop and any restart of
     * scrubbing.
     */
    private var scrubSubscription: Disposable? = null

    /**
     * The order of these subscriptions matters only in that all of them are in place before
     * lifecycle registration and instrumentation observation run.
     */
    init {
        compositeDisposable.add(
            mediaItemResolver.observeMediaItems().subscribe { mediaItem ->
                subscribeToPlaybackProgress()
                Logger.debug("media resolved: $mediaItem")
                // This is the only path by which a resolved item reaches the wrapper. loadMedia
                // and reloadWithPreferences only start resolution.
                prepareOrPlayMedia(mediaItem)
            }
        )
        compositeDisposable.add(
            events.playbackStateEventsObservable.subscribe { playbackStateEvent ->
                this.playbackStateEvent = playbackStateEvent
                // Runs before the mode and DVR updates below, for every state event.
                trackPlaybackStarted(playbackStateEvent)
                when (playbackStateEvent) {
                    is PlaybackStateEvent.StreamLoadedEvent ->
                        streamMode = playbackStateEvent.playable().streamMode
                    is PlaybackStateEvent.PlayableLoadedEvent ->
                        dvrEnabled = playbackStateEvent.playable().isDVREnabled
                    else -> {}
                }
            }
        )

        compositeDisposable.add(
            events.castRemotePlayerEventObservable.subscribe { castPlayerEvent ->
                when (castPlayerEvent) {
                    is CastRemotePlayerEvent.CastRemoteSessionTerminated -> {
                        // When the cast session ends, the last loaded metadata is loaded again
                        // with the remembered autoPlay flag. If stop() has cleared the metadata,
                        // nothing is loaded and only the release happens.
                        currentMetadata?.let { load(it, autoPlay) }
                        releasePlayback()
                    }
                    is CastRemotePlayerEvent.CastRemotePlaybackProgress -> {
                        // A receiver without a position (-1) keeps the previous position.
                        playbackPosition = castPlayerEvent.position.takeIf { it >= 0 }?.let {
                            PlaybackPosition.ContentPlaybackPosition(it)
                        } ?: playbackPosition
                        if (currentMetadata != null) {
                            Logger.debug("ignored cast session state: $castPlayerEvent")
                        }
                    }
                    else -> {}
                }
            }
        )
        containerLifecycleManager.register(this)

        compositeDisposable.add(
            events.playbackStateEventsObservable
                .ofType(PlaybackStateEvent.PlayerErrorEvent::class.java)
                .subscribe { it ->
                    inErrorState = !it.isRecoverable
                    Logger.info("DefaultPlayer",
                        "DefaultPlayer: isInErrorState : $inErrorState errorCode: ${it.errorCode} error:${it.errorMessage()}")
                }
        )

        // Called last in init, so its subscriptions are added after the ones above.
        observePlaybackInstrumentation()
    }

    /**
     * While casting, this skips the error reset, the LoadStartedEvent, instrumentation and the
     * interrupt callback, and goes straight to the cast load.
     */
    override fun load(contentMetadata: ContentMetadata, autoPlay: Boolean) {
        Logger.debug("load(contentMetadata: $contentMetadata, autoPlay: $autoPlay)")

        if (isCasting()) {
            loadWithUserPreferences(contentMetadata, autoPlay)
        } else {
            // Runs before the event below so that LoadStartedEvent carries the new session id.
            clearErrorState()

            val containerHeight = exoPlayerWrapper.getContainerHeight()
            val containerWidth = exoPlayerWrapper.getContainerWidth()

            eventPublisher.publish(
                PlaybackStateEvent.LoadStartedEvent(
                    contentMetadata = contentMetadata,
                    containerWidth = containerWidth,
                    containerHeight = containerHeight,
                    sessionId = playbackSessionIdProvider.sessionId,
                )
            )

            // Opens the PlayerLoad span. observePlaybackInstrumentation ends it or fails it when a
            // matching state event arrives.
            instrumentation?.begin(LOG_TAG, "PlayerLoad")

            // With a callback, loading waits for its result. Without one, preferences are fetched
            // immediately.
            loadInterruptCallback?.let {
                loadWithInterruptCallback(contentMetadata, autoPlay, it)
            } ?: loadWithUserPreferences(contentMetadata, autoPlay)
        }
    }

    /**
     * Each call adds a fresh subscription to progressDisposable. Every progress event replaces
     * playbackPosition with the content playhead, so whatever is in it reflects the last progress
     * event received.
     */
    private fun subscribeToPlaybackProgress() {
        events.playbackProgressObservable.subscribe { playbackProgressEvent ->
            playbackPosition = PlaybackPosition.ContentPlaybackPosition(
                contentPlayheadMs = playbackProgressEvent.progress().contentPlayheadMs
            )
        }.addTo(progressDisposable)
        progressDisposable.addTo(compositeDisposable)
    }

    private fun loadWithInterruptCallback(
        contentMetadata: ContentMetadata,
        autoPlay: Boolean,
        loadInterruptCallback: (ContentMetadata) -> Single<LoadInterruptResult>
    ) {
        instrumentation?.beginChild(LOG_TAG, "LoadInterruptInvocation", "PlayerLoad")
        Logger.info(LOG_TAG, "$LOG_TAG: currentMediaItem in loadPlayerWithLoadInterruptCallback : $currentMediaItem")
        // Any loaded item is released and the player torn down before the callback runs, so old
        // content is gone while the callback decides.
        if (currentMediaItem != null) {
            currentMediaItem = null
            releasePlayback()
            exoPlayerWrapper.releasePlayer()
        }
        loadInterruptCallback(contentMetadata)
            .subscribe({ interruptResult ->
                if (interruptResult != LoadInterruptResult.CONTINUE_LOADING) {
                    Logger.warn(LOG_TAG, "Player load was cancelled because load interrupt callback result is ${interruptResult.name}")
                    instrumentation?.cancel("LoadInterruptInvocation", interruptResult.name, false)
                    eventPublisher.publish(
                        PlaybackStateEvent.LoadInterruptedEvent(PlayerErrorCode.LOAD_INTERRUPTED)
                    )
                } else {
                    instrumentation?.end("LoadInterruptInvocation")
                    loadWithUserPreferences(contentMetadata, autoPlay)
                }
            }, { error ->
                Logger.error(LOG_TAG, error, "Load interrupt callback failed.")
                instrumentation?.cancel("LoadInterruptInvocation", "ERROR", false)
                eventPublisher.publish(
                    PlaybackStateEvent.LoadInterruptedEvent(PlayerErrorCode.LOAD_INTERRUPTED)
                )
            }).also {
                compositeDisposable.add(it)
            }
    }

    /**
     * While casting, cached preferences are used synchronously. Otherwise a fresh fetch is made,
     * and a failed fetch falls back to null preferences, so the load still proceeds.
     */
    private fun loadWithUserPreferences(contentMetadata: ContentMetadata, autoPlay: Boolean) {
        if (isCasting()) {
            loadMedia(contentMetadata, autoPlay, playerUserPreferenceManager.cachedPreferences())
        } else {
            playerUserPreferenceManager.loadDefaultsFromUserPreferences()
                .subscribe(
                    { preferencesData ->
                        Logger.info(LOG_TAG, "$LOG_TAG: playerUserPreferenceManager.loadDefaultsFromUserPreferences().subscribe: $preferencesData ")
                        loadMedia(contentMetadata, autoPlay, preferencesData)
                    },
                    {
                        Logger.error(LOG_TAG, it, "Failed to obtain latest PlayerUserPreferences.")
                        loadMedia(contentMetadata, autoPlay, null)
                    }
                ).addTo(compositeDisposable)
        }
    }

    private fun loadMedia(contentMetadata: ContentMetadata, autoPlay: Boolean, playerUserPreferences: PlayerUserPreferencesData?) {
        // Stops progress updates so that the start position set on the next line is not
        // overwritten before the new item is prepared.
        progressDisposable.clear()
        playbackPosition = contentMetadata.initialPlaybackPosition
        this.autoPlay = autoPlay
        currentMetadata = contentMetadata

        // With no preferences, the player starts unmuted.
        val isMuted = playerUserPreferences?.isMuted ?: false
        volumeControls.setMuted(isMuted)
        if (isCasting()) {
            val data = PlayerUserPreferencesData(
                playerUserPreferences?.audio,
                playerUserPreferences?.text,
                null,
                autoPlay,
                isMuted
            )
            castSenderController.updatePlayerUserPreferencesData(data)
            castSenderController.load(contentMetadata, autoPlay)
        } else {
            // Throws PlayerException if the player was already destroyed, before any local state
            // is touched.
            checkNotDestroyed()
            cancelScrub()

            // let returns null after releasePlayback(), so currentMediaItem is null afterwards either way.
            // With no item loaded, nothing is stopped.
            currentMediaItem = currentMediaItem?.let {
                releasePlayback()
                null
            }

            // PlayerReadyEvent is published before resolution starts. The resolved item arrives
            // later through the observeMediaItems subscription in init.
            eventPublisher.publish(PlaybackStateEvent.PlayerReadyEvent(contentMetadata, playbackSessionIdProvider.sessionId, autoPlay))
            compositeDisposable.add(
                mediaItemResolver.resolve(
                    contentMetadata = contentMetadata,
                    playerUserPreferences = playerUserPreferences,
                    autoPlay = autoPlay
                )
            )
        }
    }

    private fun prepareOrPlayMedia(mediaItem: MediaItem) {
        Logger.debug("prepareOrPlayMedia(mediaItem: $mediaItem)")
        // The item's start position is replaced with the one tracked here. This is how positions
        // saved on background, set to the live edge on reload, or taken from metadata reach the
        // wrapper.
        val updatedMetadata = mediaItem.metadata.copy(initialPlaybackPosition = playbackPosition)
        currentMediaItem = mediaItem.copy(metadata = updatedMetadata).also {
            // playWhenReady follows the remembered autoPlay flag, so a pause issued before
            // resolution finishes still holds.
            exoPlayerWrapper.loadWhenReady(mediaItem = it, playWhenReady = autoPlay, release = false)
            eventPublisher.publish(
                PlaybackStateEvent.MediaPreparedEvent(
                    contentMetadata = updatedMetadata,
                    playable = it.playable
                )
            )
        }
    }

    override fun play() {
        if (isCasting()) {
            castSenderController.play()
        } else {
            checkNotDestroyed()
            cancelScrub()

            // After a StoppedEvent the call is ignored and autoPlay is left unchanged.
            if (playbackStateEvent !is PlaybackStateEvent.StoppedEvent) {
                autoPlay = true
                exoPlayerWrapper.setPlayWhenReady(true)
            }
        }
    }

    override fun pause() {
        if (isCasting()) {
            castSenderController.pause()
        } else {
            checkNotDestroyed()
            cancelScrub()

            if (playbackStateEvent !is PlaybackStateEvent.StoppedEvent) {
                autoPlay = false
                exoPlayerWrapper.setPlayWhenReady(false)
            }
        }
    }

    /**
     * skipDurationMs is relative to the current window position and may be negative. For example,
     * at 60000 ms with a skip of 10000 the seek goes to stream time 70000.
     */
    override fun skip(skipDurationMs: Long, seekInitiator: SeekInitiator) {
        if (isCasting()) {
            castSenderController.skip(skipDurationMs, seekInitiator)
        } else {
            checkNotDestroyed()
            cancelScrub()

            val seekPosition = exoPlayerWrapper.getPositionInWindowMs() + skipDurationMs
            seekToStreamTime(seekPosition, seekInitiator)
        }
    }

    /**
     * Starts from the player's content position only if no scrub is running. Otherwise the running
     * scrub continues from its current position.
     */
    override fun skipStart(skipDurationMs: Long, seekInitiator: SeekInitiator) {
        if (scrubPositionMs == -1L) {
            scrubPositionMs = exoPlayerWrapper.getPlayerPositionInContentTimeMs()
        }
        startScrubbing(skipDurationMs, scrubPositionMs, seekInitiator)
    }

    override fun skipStop(cancelled: Boolean) {
        if (isCasting()) {
            castSenderController.skipStop()
        } else {
            Logger.info(LOG_TAG, "$LOG_TAG: skipStop()")
            checkNotDestroyed()
            // Without an active scrub there is nothing to finish. The cast branch above does not
            // reach this check.
            if (scrubPositionMs == -1L) return
            scrubSubscription?.dispose()
            // The scrub position is kept in content time and converted to stream time only here. A
            // cancelled scrub discards it without seeking.
            if (!cancelled) {
                seekToStreamTime(playerTimeConversionUtil.toStreamTime(scrubPositionMs), seekInitiator)
            }
            scrubPositionMs = -1
            seekInitiator = SeekInitiator.APP
        }
    }

    override fun observeLifecycleEvent(lifecycleObservable: Observable<LifecycleEvent>, lifecycleOptions: LifecycleOptions) {
        super.observeLifecycleEvent(lifecycleObservable, lifecycleOptions)
    }

    override fun onDestroy(event: LifecycleEvent.DestroyEvent) {
        super.onDestroy(event)
    }

    override fun onPause(event: LifecycleEvent.PauseEvent) {
        super.onPause(event)
    }

    override fun onResume(event: LifecycleEvent.ResumeEvent) {
        super.onResume(event)
    }

    override fun onStart(event: LifecycleEvent.StartEvent) {
        super.onStart(event)
    }

    override fun onStop(event: LifecycleEvent.StopEvent) {
        super.onStop(event)
    }

    /**
     * Sets wasBackgrounded on both paths. onForegroundEntered uses it to decide between reloading
     * and resuming.
     */
    override fun onBackgroundEntered(
        lifecycleEvent: LifecycleEvent.BackgroundEnteredEvent
    ) {
        wasBackgrounded = true
        if (lifecycleEvent.param().shouldReleaseWhenBackgrounded()) {
            Logger.info(LOG_TAG, "$LOG_TAG:onBackgroundEntered lifecycleEvent.lifecycleEventParam.shouldReleaseWhenBackgrounded")
            // The position is saved only when playback actually started on a loaded item, ignoring
            // any cast position. Otherwise the earlier playbackPosition stays and is used when the
            // item is prepared again.
            if (playbackStarted && currentMediaItem != null) {
                playbackPosition = PlaybackPosition.ContentPlaybackPosition(
                    exoPlayerWrapper.getPlayerPositionInContentTimeMs(ignorePositionFromCast = true)
                )
            }
            playbackStarted = false
            currentMediaItem = null
            releasePlayback()
            // Marks the wrapper as released because of backgrounding. onForegroundEntered clears
            // the mark.
            exoPlayerWrapper.setReleasedOnBackground(true)
            exoPlayerWrapper.releasePlayer()
        } else {
            // When no release is requested, the player only pauses, which also sets autoPlay to
            // false.
            pause()
            Logger.info(LOG_TAG, "$LOG_TAG: onBackgroundEntered")
        }
    }

    override fun onForegroundEntered(
        lifecycleEvent: LifecycleEvent.ForegroundEnteredEvent,
    ) {
        // While casting, none of the local resume logic runs. Only the background mark is cleared.
        if (!isCasting()) {
            // The early return also skips clearing the background mark below.
            if (inErrorState) {
                Logger.debug("onForegroundEntered player is in error state, skipped reload()")
                return
            } else if (lifecycleEvent.param().shouldReload() && wasBackgrounded) {
                Logger.debug("onForegroundEntered reload()")
                reload()
                wasBackgrounded = false
            } else {
                Logger.debug("onForegroundEntered play()")
                if (autoPlay) {
                    play()
                }
            }
        }
        exoPlayerWrapper.setReleasedOnBackground(false)
        Logger.info(LOG_TAG, "$LOG_TAG: onForegroundEntered")
    }

    /**
     * Each call starts a new playback session id, so every non-cast load and reload gets its own
     * session.
     */
    private fun clearErrorState() {
        inErrorState = false
        playbackSessionIdProvider.newSession()
    }

    /**
     * Preferences are fetched again on every reload. A failed fetch reloads with null preferences
     * instead of aborting.
     */
    override fun reload() {
        playerUserPreferenceManager.loadDefaultsFromUserPreferences()
            .subscribe(
                { preferencesData ->
                    reloadWithPreferences(preferencesData)
                },
                {
                    Logger.error(LOG_TAG, it, "Failed to obtain latest PlayerUserPreferences in reload.")
                    reloadWithPreferences(null)
                }
            ).addTo(compositeDisposable)
    }

    private fun reloadWithPreferences(preferencesData: PlayerUserPreferencesData?) {
        if (isCasting()) {
            val data = PlayerUserPreferencesData(
                preferencesData?.audio,
                preferencesData?.text,
                null,
                autoPlay,
                preferencesData?.isMuted ?: false
            )

            castSenderController.updatePlayerUserPreferencesData(data)
            castSenderController.reload()
        } else {
            clearErrorState()
            // Prefers the prepared item's metadata because it carries the start position applied
            // in prepareOrPlayMedia. Falls back to the last loaded metadata when the item was
            // released, for example on background.
            val metadata = currentMediaItem?.metadata ?: currentMetadata
            // Live streams without DVR restart at the live edge rather than at a saved position.
            // The new position takes effect when the resolved item is prepared.
            if (streamMode.isLiveContent() && !dvrEnabled) {
                playbackPosition = PlaybackPosition.LiveEdgePosition
            }
            mediaItemResolver.resolve(
                contentMetadata = metadata,
                playerUserPreferences = preferencesData,
                autoPlay = autoPlay
            )
        }
    }

    override fun setPictureInPictureModeEnabled(isPipOn: Boolean) {
        eventPublisher.publish(PictureInPictureEvent(isPipOn))
    }

    override fun seek(position: PlaybackPosition, seekInitiator: SeekInitiator) {
        if (isCasting()) {
            castSenderController.seek(position, seekInitiator)
        } else {
            checkNotDestroyed()
            cancelScrub()

            // The live-edge value from the wrapper is passed straight through as stream time.
            // Every other position goes through the time conversion first.
            if (position is PlaybackPosition.LiveEdgePosition) {
                seekToStreamTime(exoPlayerWrapper.getLiveEdgePositionMs(), seekInitiator)
            } else {
                val seekPosition = playerTimeConversionUtil.toStreamTime(position)
                seekToStreamTime(seekPosition, seekInitiator)
            }
        }
    }

    /**
     * The request carries the start and target in both time bases: content-time start and
     * playback-position target, plus stream-time current and requested playheads.
     */
    private fun seekToStreamTime(positionInStreamTime: Long, seekInitiator: SeekInitiator) {
        val initialPosition = exoPlayerWrapper.getPlayerPositionInContentTimeMs()
        val initialLivePosition = exoPlayerWrapper.getCurrentPositionMs()
        Logger.debug("Sending a seek request for position: $positionInStreamTime")
        exoPlayerWrapper.initiateSeek(
            SeekRequest(
                initialPosition = initialPosition,
                targetPosition = playerTimeConversionUtil.toPlaybackPosition(positionInStreamTime),
                currentPlayheadMs = initialLivePosition,
                requestedPlayheadMs = positionInStreamTime,
                seekInitiator = seekInitiator
            )
        )
    }

    override fun stop() {
        if (isCasting()) {
            castSenderController.stop()
        } else {
            // Clearing both fields means that a later cast-session end has nothing to load again.
            currentMediaItem = null
            currentMetadata = null
            releasePlayback()
        }
    }

    private fun isCasting(): Boolean = castSenderController.isCasting()

    /**
     * This stops playback but does not release the player; releasePlayer is called separately
     * where needed. It throws if the player is destroyed.
     */
    private fun releasePlayback() {
        checkNotDestroyed()
        cancelScrub()
        exoPlayerWrapper.stopPlayback()
    }

    private fun trackPlaybackStarted(playbackStateEvent: PlaybackStateEvent) {
        // Once true, later events leave the flag unchanged.
        if (!playbackStarted) {
            playbackStarted = (
                playbackStateEvent is PlaybackStateEvent.PlaybackStartedEvent ||
                    playbackStateEvent is PlaybackStateEvent.PlaybackPausedEvent
                )
        }
    }

    private fun checkNotDestroyed(
        message: String = "Player is already destroyed. Build the player before calling any Player APIs."
    ) {
        // Destruction is detected through DebugSettings.isKoinReleased() rather than through a
        // field in this class.
        if (DebugSettings.isKoinReleased())
            throw PlayerException(message)
    }

    override fun destroy() {
        Logger.info(LOG_TAG, "$LOG_TAG: destroy()")
        // These flags are reset before the destroyed check, so a repeated destroy() still resets
        // them and then throws with the "multiple times" message.
        wasBackgrounded = false
        PlayerConfig.initialized = false
        checkNotDestroyed("Player is already destroyed. Player.destroy() cannot be called multiple times.")
        cancelScrub()
        exoPlayerWrapper.releasePlayer()
        // Releasing the lifecycle manager comes after releasing the player.
        containerLifecycleManager.release()
    }

    private fun cancelScrub() {
        scrubSubscription?.dispose()
        scrubPositionMs = -1L
    }

    /**
     * While casting, only the initiator is recorded and the request is forwarded. No local ticker
     * runs.
     */
    fun startScrubbing(skipDurationMs: Long, initialStartPositionMs: Long, seekInitiator: SeekInitiator) {
        this.seekInitiator = seekInitiator
        if (isCasting()) {
            castSenderController.skipStart(skipDurationMs, seekInitiator)
        } else {
            checkNotDestroyed()
            scrubPositionMs = initialStartPositionMs
            // The skip duration is spread over the ticks of one second. For example, 10000 ms /
            // 30.0 gives 333 ms per tick, which at 30 ticks per second moves about 10 s for every
            // second held.
            val scrubSkipIntervalMs = (skipDurationMs / SCRUB_INTERVAL_FRAME_RATE).toLong()
            // Any running ticker is disposed first, so only one scrub advances at a time.
            scrubSubscription?.dispose()
            scrubSubscription = Observable.interval(SCRUB_INTERVAL_MS, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    val liveEdge = exoPlayerWrapper.getLiveEdgePositionMs()
                    // Each tick is clamped between 0 and the current live edge. For example, at
                    // 200 ms with a step of -333 the position becomes 0.
                    scrubPositionMs = (scrubPositionMs + scrubSkipIntervalMs).coerceIn(0..liveEdge)

                    // Only ScrubPositionEvent is published while scrubbing. No seek happens until
                    // skipStop.
                    eventPublisher.publish(ScrubPositionEvent(scrubPositionMs))
                    Logger.debug("Scrubbed position: $scrubPositionMs")
                }
        }
    }

    private fun observePlaybackInstrumentation() {
        // Nothing is observed without an instrumentation plugin, or when the plugin is an
        // AnalyticsInstrumentation.
        val instrumentationPlugin = instrumentation ?: return
        if (instrumentationPlugin !is AnalyticsInstrumentation) {
            events.playbackStateEventsObservable
                .filter((PlayerLoadFilter))
                .subscribe {
                    // Every event that matches PlayerLoadFilter calls end on the PlayerLoad span
                    // opened in load().
                    instrumentation?.end("PlayerLoad")
                }.addTo(compositeDisposable)

            // takeUntil rather than takeWhile, so the terminal event itself is still received.
            events.playbackStateEventsObservable
                .takeUntil(TerminalEventPredicate)
                .filter(ErrorEventFilter)
                .subscribe {
                    val errorEvent = it as PlaybackStateEvent.PlayerErrorEvent
                    // Only non-recoverable errors fail the span. Recoverable ones are ignored
                    // here.
                    if (!errorEvent.isRecoverable) {
                        instrumentation?.fail("PlayerLoad", errorEvent.errorDescription(), false)
                    }
                }.addTo(compositeDisposable)
        }
    }

    companion object {
        private const val LOG_TAG = "DefaultPlayer"
        /**
         * Tick rate for scrubbing, used both for the tick period and to split the skip duration
         * into steps.
         */
        private const val SCRUB_INTERVAL_FRAME_RATE = 30.0
        /**
         * 1/30 s is about 33.33 ms, which inWholeMilliseconds truncates to 33 ms between scrub
         * ticks.
         */
        private val SCRUB_INTERVAL_MS = (1 / SCRUB_INTERVAL_FRAME_RATE).toDuration(DurationUnit.SECONDS).inWholeMilliseconds

        /**
         * Events that mark the end of a PlayerLoad span, whether it succeeded, was interrupted or
         * failed.
         */
        private val PlayerLoadFilter = { event: PlaybackStateEvent ->
            when (event) {
                is PlaybackStateEvent.NotPlayableEvent,
                is PlaybackStateEvent.MediaLoadInterruptedEvent,
                is PlaybackStateEvent.LoadInterruptedEvent,
                is PlaybackStateEvent.PlaybackStartedEvent,
                is PlaybackStateEvent.ContainerCreatedEvent,
                is PlaybackStateEvent.PlayerErrorEvent -> true
                else -> false
            }
        }

        /**
         * A StoppedEvent ends the error-instrumentation subscription.
         */
        private val TerminalEventPredicate = { event: PlaybackStateEvent ->
            when (event) {
                is PlaybackStateEvent.StoppedEvent -> true
                else -> false
            }
        }

        private val ErrorEventFilter = { event: PlaybackStateEvent ->
            event is PlaybackStateEvent.PlayerErrorEvent
        }
    }

}

/*
 * Turns Media3 player and analytics callbacks into the app's own events on the EventBus and into
 * state updates on the PlayerStateManager. Network load callbacks become NetworkEvents. Failed
 * loads are kept until a load succeeds, so that onPlayerError can match a PlaybackException's
 * cause to the network failure behind it. Format and size callbacks publish codec, bitrate, frame
 * rate and dynamic-range events and also feed the rendition-change helper. loadStream must run
 * before any callback that reads currentStreamInfo; it also rearms the first-frame report and
 * opens the load metric, which the first rendered frame ends and a pre-frame error fails.
 */
package com.veltavo.player.exoplayer

import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.common.VideoSize
import androidx.media3.exoplayer.DecoderReuseEvaluation
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.audio.AudioSink
import androidx.media3.exoplayer.source.LoadEventInfo
import androidx.media3.exoplayer.source.MediaLoadData
import com.veltavo.player.PlayerCoreHelper
import com.veltavo.player.common.PlayheadDataProvider
import com.veltavo.player.common.core.AudioCodecType
import com.veltavo.player.common.core.SeekInitiator
import com.veltavo.player.common.core.VideoCodecType
import com.veltavo.player.common.events.DurationEvent
import com.veltavo.player.common.events.MediaEvent
import com.veltavo.player.common.events.NetworkEvent
import com.veltavo.player.common.events.PlayerErrorCode
import com.veltavo.player.common.events.PlaybackStateEvent
import com.veltavo.player.common.events.TrackChangeEvent
import com.veltavo.player.common.models.DynamicRangeType
import com.veltavo.player.common.models.ErrorRetryInfo
import com.veltavo.player.common.models.ErrorRetryType
import com.veltavo.player.common.models.ExpirationReason
import com.veltavo.player.common.models.NetworkRequestDataType
import com.veltavo.player.common.models.NetworkRequestTrackType
import com.veltavo.player.common.models.PlayheadData
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.common.models.StreamMode
import com.veltavo.player.common.models.timeline.Timeline as DiscoveryTimeline
import com.veltavo.player.common.utils.ErrorCodeReporter
import com.veltavo.player.common.utils.PlaybackErrorCodes
import com.veltavo.player.config.PlayerConfig
import com.veltavo.player.errors.PlayerErrorMapper
import com.veltavo.player.errors.recovery.ErrorRecoveryHandler
import com.veltavo.player.errors.recovery.hasRecovery
import com.veltavo.player.errors.warnings.UnknownCodecWarning
import com.veltavo.player.events.EventBus
import com.veltavo.player.events.state.PlayerStateManager
import com.veltavo.player.exoplayer.ExoPlayerTrackReporterContract.AudioTrackInitializedEvent
import com.veltavo.player.exoplayer.ExoPlayerTrackReporterContract.TrackState
import com.veltavo.player.exoplayer.mappers.FormatMappers
import com.veltavo.player.exoplayer.mappers.PlaybackStateMapper
import com.veltavo.player.instrumentation.Instrumentable
import com.veltavo.player.legacy.adtech.TimelineUpdateEventGenerator
import com.veltavo.player.timeline.PlayerTimeConversion
import com.veltavo.player.timeline.PlayerTimelineAdUtil
import com.veltavo.player.utils.VideoRenditionChangeEventHelper
import com.veltavo.player.utils.lifecycle.LifecycleAware
import com.veltavo.player.utils.log.Logger
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject
import java.io.IOException
import kotlin.math.roundToInt

/**
 * Gets analytics callbacks by registering itself with the registry at construction, and Player
 * callbacks through Player.Listener. It also exposes track state and audio decoder info to
 * subscribers as replaying streams.
 */
class ExoPlayerEventHandler(
    private val errorRecoveryHandler: ErrorRecoveryHandler,
    private val eventBus: EventBus,
    private val playerStateManager: PlayerStateManager,
    private val timelineUpdateEventGenerator: TimelineUpdateEventGenerator,
    private val playerTimeConversionUtil: PlayerTimeConversion,
    private val playerTimelineAdUtil: PlayerTimelineAdUtil,
    exoPlayerAnalyticsListenerRegistry: ExoPlayerAnalyticsListenerRegistry,
    private val videoRenditionChangeEventHelper: VideoRenditionChangeEventHelper
) : BaseExoPlayerListener(), Player.Listener, ExoPlayerTrackReporterContract, Instrumentable, LifecycleAware {

    private val logTag = ExoPlayerEventHandler::class.java.simpleName
    /**
     * Network load errors since the last completed load or reset. Cleared by onLoadCompleted and
     * resetPlaybackErrors, and searched by findErrorForCause when a player error arrives.
     */
    private val playbackErrors = mutableListOf<NetworkEvent.NetworkLoadErrorEvent>()
    override val compositeDisposable = CompositeDisposable()
    /**
     * Replays only the latest TrackState to new subscribers. It holds nothing until the first
     * tracks-changed event.
     */
    private val trackStateSubject: BehaviorSubject<TrackState> = BehaviorSubject.create()
    private val trackStateObservable: Observable<TrackState> = trackStateSubject
    /**
     * Becomes true at the first rendered frame of the current stream and is reset by loadStream.
     * It limits StreamLoadedEvent to one per stream and decides whether an error still fails the
     * load metric.
     */
    private var playerLoadReported: Boolean = false
    /**
     * Null until setPlaybackDurationProvider runs. While null, onTimelineChanged uses a duration
     * of 0, a null DVR window start and DVR disabled.
     */
    private var playbackDurationProvider: DvrTracker? = null
    /**
     * Null until the video decoder initializes. It is attached to each VideoCodecEvent.
     */
    private var videoDecoderName: String? = null
    private var audioDecoderName: String? = null
    /**
     * Reading this before loadStream throws UninitializedPropertyAccessException, and
     * onTimelineChanged, onRenderedFirstFrame, onPlayerError and handlePlaybackError all read it.
     */
    private lateinit var currentStreamInfo: StreamInfo
    /**
     * Emits the last audio decoder name each time an audio track initializes, replaying the latest
     * event to late subscribers.
     */
    private val audioDecoderSubject: BehaviorSubject<AudioTrackInitializedEvent> = BehaviorSubject.create()
    private val audioDecoderObservable: Observable<AudioTrackInitializedEvent> = audioDecoderSubject

    init {
        // Registration happens during construction, so analytics callbacks can arrive before
        // loadStream has set currentStreamInfo.
        exoPlayerAnalyticsListenerRegistry.register(this)
    }

    override fun getTrackStateObservable(): Observable<TrackState> = trackStateObservable

    override fun getAudioDecoderObservable(): Observable<AudioTrackInitializedEvent> = audioDecoderObservable

    override fun onDroppedVideoFrames(eventTime: AnalyticsListener.EventTime, droppedFrames: Int, elapsedMs: Long) {
        Logger.debug("onDroppedFrames $droppedFrames $elapsedMs")
    }

    override fun onAudioDecoderInitialized(
        eventTime: AnalyticsListener.EventTime,
        decoderName: String,
        initializedTimestampMs: Long,
        initializationDurationMs: Long
    ) {
        super.onAudioDecoderInitialized(eventTime, decoderName, initializedTimestampMs, initializationDurationMs)
        // Only cached here; it is published later by onAudioTrackInitialized. If no decoder has
        // initialized yet, that event carries null, or the previous decoder's name.
        audioDecoderName = decoderName
    }

    override fun onAudioTrackInitialized(
        eventTime: AnalyticsListener.EventTime,
        audioTrackConfig: AudioSink.AudioTrackConfig
    ) {
        super.onAudioTrackInitialized(eventTime, audioTrackConfig)
        // Pairs the track initialization with whichever audio decoder name was cached most
        // recently.
        audioDecoderSubject.onNext(AudioTrackInitializedEvent(audioDecoderName))
    }

    override fun onVideoDecoderInitialized(
        eventTime: AnalyticsListener.EventTime,
        decoderName: String,
        initializedTimestampMs: Long,
        initializationDurationMs: Long
    ) {
        super.onVideoDecoderInitialized(eventTime, decoderName, initializedTimestampMs, initializationDurationMs)
        videoDecoderName = decoderName
        // The helper receives the decoder name as soon as it is known, before any format change is
        // reported.
        videoRenditionChangeEventHelper.onDecoderInitialized(decoderName)
    }

    override fun onLoadStarted(
        eventTime: AnalyticsListener.EventTime,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData
    ) {
        // Formats without dimensions, such as manifests or audio, are reported with width and
        // height 0.
        eventBus.publish(
            NetworkEvent.NetworkLoadStartedEvent(
                loadEventInfo.loadTaskId,
                mediaLoadData.dataType.toNetworkDataType(),
                mediaLoadData.trackType.toNetworkTrackType(),
                loadEventInfo.uri.host,
                loadEventInfo.uri.path,
                mediaLoadData.trackFormat?.width ?: 0,
                mediaLoadData.trackFormat?.height ?: 0,
                mediaLoadData.mediaStartTimeMs,
                mediaLoadData.mediaEndTimeMs
            )
        )
    }

    override fun onLoadCanceled(
        eventTime: AnalyticsListener.EventTime,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData
    ) {
        eventBus.publish(
            NetworkEvent.NetworkLoadCanceledEvent(
                loadEventInfo.loadTaskId,
                mediaLoadData.dataType.toNetworkDataType(),
                mediaLoadData.trackType.toNetworkTrackType(),
                loadEventInfo.uri.host,
                loadEventInfo.responseHeaders
            )
        )
    }

    override fun onLoadCompleted(
        eventTime: AnalyticsListener.EventTime,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData
    ) {
        // Any successful load ends the run of failures, so a later player error is not matched to
        // an older, already-recovered network error.
        playbackErrors.clear()
        eventBus.publish(
            NetworkEvent.NetworkLoadCompletedEvent(
                loadEventInfo.loadTaskId,
                loadEventInfo.bytesLoaded,
                mediaLoadData.trackFormat?.bitrate,
                loadEventInfo.responseHeaders
            )
        )
    }

    override fun onLoadError(
        eventTime: AnalyticsListener.EventTime,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData,
        error: IOException,
        wasCanceled: Boolean
    ) {
        val errorEvent = NetworkEvent.NetworkLoadErrorEvent(
            loadEventInfo.loadTaskId,
            mediaLoadData.dataType.toNetworkDataType(),
            mediaLoadData.trackType.toNetworkTrackType(),
            loadEventInfo.uri.host,
            loadEventInfo.responseHeaders,
            error
        )

        // Stored before publishing so that a PlaybackException caused by this same IOException can
        // be linked to it in onPlayerError.
        playbackErrors.add(errorEvent)

        eventBus.publish(errorEvent)
    }

    override fun onVideoInputFormatChanged(
        eventTime: AnalyticsListener.EventTime,
        format: Format,
        decoderReuseEvaluation: DecoderReuseEvaluation?
    ) {
        // Frame rate and bitrate are published for every video format, even when they hold the
        // format's unset values.
        eventBus.publish(MediaEvent.FrameRateEvent(format.frameRate))
        eventBus.publish(MediaEvent.BitrateEvent(format.bitrate))

        // Codec events and the unknown-codec warning are sent only when the format has a codecs
        // string; formats without one skip both.
        format.codecs?.let { codecString ->
            val videoCodecType = FormatMappers.mapVideoCodec(format)

            eventBus.publish(MediaEvent.VideoCodecEvent(codecString, videoCodecType, videoDecoderName))

            if (videoCodecType == VideoCodecType.UNKNOWN) {
                // Reported as a recoverable warning with error code 0, not as a playback failure,
                // so playback goes on with the unmapped codec.
                eventBus.publish(
                    PlaybackStateEvent.PlayerErrorEvent(
                        errorCode = 0,
                        exception = UnknownCodecWarning(
                            "Mapping unknown video codec, " +
                                "Received codec:${format.codecs}, sampleMimeType:${format.sampleMimeType}"
                        ),
                        errorRetryInfo = ErrorRetryInfo(
                            retryType = ErrorRetryType.INTERNAL_RETRY
                        ),
                        isWarning = true,
                        isRecoverable = true
                    )
                )
            }
        }
        val extendedMetadata = format.getExtendedFormatMetadata()
        // Falls back to a default ExtendedFormatMetadata when the format carries none, so
        // dynamic-range resolution always has metadata to read.
        val metadata = extendedMetadata.takeIf { it != null } ?: ExtendedFormatMetadata()
        val resolvedDynamicRange = format.resolveDynamicRangeType(metadata)
        eventBus.publish(MediaEvent.DynamicRangeEvent(resolvedDynamicRange))
        // A missing codecs string is passed as an empty string so the helper always receives a
        // non-null codec.
        videoRenditionChangeEventHelper.onVideoFormatChanged(
            width = format.width,
            height = format.height,
            frameRate = format.frameRate,
            bitrate = format.bitrate,
            playbackCodec = format.codecs.orEmpty(),
            dynamicRangeType = resolvedDynamicRange
        )
    }

    /**
     * The first matching rule wins, from top to bottom. A Dolby Vision manifest MIME type beats
     * any color info. BT.2020 with HLG gives HLG. SDR transfer gives SDR even when static HDR info
     * is present. ST2084 with BT.2020, or any static HDR info, gives HDR. Otherwise the metadata's
     * own type is used, with UNKNOWN treated as SDR. Example: a format with no colorInfo and
     * UNKNOWN metadata resolves to SDR.
     */
    private fun Format.resolveDynamicRangeType(metadata: ExtendedFormatMetadata): DynamicRangeType {
        return when {
            metadata.manifestMimeType == "video/dolby-vision" -> DynamicRangeType.DOLBY_VISION
            colorInfo?.colorSpace == C.COLOR_SPACE_BT2020 &&
                colorInfo?.colorTransfer == C.COLOR_TRANSFER_HLG -> DynamicRangeType.HLG
            colorInfo?.colorTransfer == C.COLOR_TRANSFER_SDR -> DynamicRangeType.SDR
            (
                colorInfo?.colorTransfer == C.COLOR_TRANSFER_ST2084 &&
                    colorInfo?.colorSpace == C.COLOR_SPACE_BT2020
                ) || colorInfo?.hdrStaticInfo != null -> DynamicRangeType.HDR
            metadata.dynamicRangeType == DynamicRangeType.UNKNOWN -> DynamicRangeType.SDR
            else -> metadata.dynamicRangeType
        }
    }

    override fun onAudioInputFormatChanged(
        eventTime: AnalyticsListener.EventTime,
        format: Format,
        decoderReuseEvaluation: DecoderReuseEvaluation?
    ) {
        // Unlike video, audio format changes publish no frame rate and do not notify the rendition
        // helper.
        eventBus.publish(TrackChangeEvent.AudioBitrateEvent(format.bitrate))

        format.codecs?.let { codecString ->
            val audioCodecType = FormatMappers.mapAudioCodec(format)

            eventBus.publish(TrackChangeEvent.AudioCodecEvent(codecString, audioCodecType))

            if (audioCodecType == AudioCodecType.UNKNOWN) {
                eventBus.publish(
                    PlaybackStateEvent.PlayerErrorEvent(
                        errorCode = 0,
                        exception = UnknownCodecWarning(
                            "Mapping unknown audio codec, " +
                                "Received codec:${format.codecs}, sampleMimeType:${format.sampleMimeType}"
                        ),
                        errorRetryInfo = ErrorRetryInfo(
                            retryType = ErrorRetryType.INTERNAL_RETRY
                        ),
                        isWarning = true,
                        isRecoverable = true
                    )
                )
            }
        }
    }

    /**
     * Only logs formats of the default or video track; nothing is published from this callback.
     */
    override fun onDownstreamFormatChanged(eventTime: AnalyticsListener.EventTime, mediaLoadData: MediaLoadData) {
        val trackType = mediaLoadData.trackType
        if (trackType == C.TRACK_TYPE_DEFAULT || trackType == C.TRACK_TYPE_VIDEO) {
            mediaLoadData.trackFormat?.let { format ->
                Logger.debug("onDownstreamFormatChanged $format")
            }
        }
    }

    override fun onTimelineChanged(timeline: Timeline, reason: Int) {
        // Falls back to 0 when no provider is set or it reports no duration.
        val streamDuration = playbackDurationProvider?.getStreamDuration() ?: 0L

        Logger.debug("onTimelineChanged: timeline: $timeline reason: $reason duration in stream time: $streamDuration")

        // Non-positive durations are never published, so listeners do not see a 0 duration before
        // one is known.
        if (streamDuration > 0) {
            eventBus.publish(DurationEvent(streamDuration))
        }

        // The duration event above is still sent for VOD; only the timeline update is skipped when
        // the config disables it.
        if (PlayerConfig.isVodTimelineUpdateDisabled() && currentStreamInfo.streamMode == StreamMode.Vod) {
            return
        }

        Logger.debug("onTimelineChanged generating timeline updated event")

        val dvrWindowStartTime = playbackDurationProvider?.getDvrWindowStartTime()

        Logger.debug("DVR window start time: $dvrWindowStartTime")

        // Built with an empty id, a start of 0, the stream duration as its end, no segments and a
        // no-op listener. DVR counts as disabled when no provider is set.
        val playbackTimeline = DiscoveryTimeline(
            id = "",
            playbackStart = 0,
            playbackEnd = streamDuration,
            dvrWindowStart = dvrWindowStartTime,
            dvrEnabled = playbackDurationProvider?.isDvrEnabled() ?: false,
            segmentsProvider = { emptyList() },
            listener = { }
        )

        timelineUpdateEventGenerator.publishTimelineUpdate(
            playbackTimeline,
            TimelineUpdateEventGenerator.UpdateReason.MANIFEST_UPDATE
        )
    }

    override fun onEvents(player: Player, events: Player.Events) {
        // The qualified call runs Player.Listener's default onEvents before the tracks-changed
        // check.
        super<Player.Listener>.onEvents(player, events)
        // The position is converted to stream time for the reported playback time, but the ad
        // check uses the raw player position.
        if (events.contains(Player.EVENT_TRACKS_CHANGED)) {
            val currentPosition = player.currentPosition
            val playbackTime = playerTimeConversionUtil.toStreamTime(currentPosition)
            trackStateSubject.onNext(
                TrackState(
                    player.currentTracks,
                    playbackTime,
                    playerTimelineAdUtil.isPositionInAd(currentPosition)
                )
            )
        }
    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        Logger.debug("onPlayerStateChanged $playWhenReady $playbackState")
        // Idle indicates a state that is not relevant for the MediaEngine
        // So we just skip this state and it will not be reported.
        if (playbackState != Player.STATE_IDLE) {
            // Every non-idle state is mapped from the pair of the player's playback state and
            // playWhenReady before it reaches the state manager.
            playerStateManager.updateState(
                PlaybackStateMapper(
                    exoPlayerPlaybackState = playbackState,
                    playWhenReadyState = playWhenReady
                ).map()
            )
        }
    }

    override fun onRenderedFirstFrame(eventTime: AnalyticsListener.EventTime, output: Any, renderTimeMs: Long) {
        // Only the first rendered frame after loadStream ends the load metric and announces the
        // stream as loaded; later frames are ignored.
        if (!playerLoadReported) {
            instrumentation?.let { instrumentation ->
                instrumentation.end(METRIC_MEDIA_ENGINE_LOAD)
            }
            eventBus.publish(PlaybackStateEvent.StreamLoadedEvent(currentStreamInfo))
            playerLoadReported = true
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        Logger.error(logTag, "onPlayerError $error")
        // The mapper gets the stored network error whose exception is this error's cause, or null
        // if none matches.
        val newEvent = PlayerErrorMapper.map(error, error.findErrorForCause())
        // A default DRM license or session error on a stream whose DRM expired for entitlement
        // reasons becomes a LoadInterruptedEvent. That case skips error reporting, recovery
        // evaluation and the state update.
        if ((newEvent.errorCode == PlaybackErrorCodes.Category.DrmLicenseError.DEFAULT.code ||
                newEvent.errorCode == PlaybackErrorCodes.Category.DrmSessionError.DEFAULT.code) &&
            currentStreamInfo.drm?.expirationReason == ExpirationReason.ENTITLEMENT
        ) {
            eventBus.publish(
                PlaybackStateEvent.LoadInterruptedEvent(PlayerErrorCode.ENTITLEMENTS_EXPIRED)
            )
            Logger.warn(
                logTag,
                "Player drm error with error code ${newEvent.errorCode} and playback session invalidated."
            )
        } else {
            // Every other error is announced, has its code reported, and then goes through
            // recovery evaluation.
            PlayerCoreHelper.notifyPlayerError()
            ErrorCodeReporter.report(newEvent.errorCode)
            handlePlaybackError(newEvent)
        }
    }

    override fun onVideoSizeChanged(videoSize: VideoSize) {
        // The width is scaled by the pixel aspect ratio to give the display width. Example: 1440 ×
        // 1.3333333 rounds to 1920, so a 1440×1080 anamorphic frame is reported as 1920×1080.
        val videoSizeEvent = MediaEvent.VideoSizeEvent(
            (videoSize.width * videoSize.pixelWidthHeightRatio).roundToInt(),
            videoSize.height,
            videoSize.pixelWidthHeightRatio
        )
        eventBus.publish(videoSizeEvent)
        videoRenditionChangeEventHelper.onVideoSizeChanged(videoSize, videoSizeEvent)
    }

    /**
     * Should be set before timeline changes arrive; until then durations are treated as 0.
     */
    fun setPlaybackDurationProvider(playbackDurationProvider: DvrTracker) {
        this.playbackDurationProvider = playbackDurationProvider
    }

    fun setPlayheadDataProvider(playheadDataProvider: PlayheadDataProvider) {
        playerStateManager.setPlayheadDataProvider(playheadDataProvider)
    }

    /**
     * Opens the media-engine load metric as a child of the player load metric. It is closed by
     * onRenderedFirstFrame or failed by handlePlaybackError.
     */
    fun loadStream(streamInfo: StreamInfo) {
        instrumentation?.let { instrumentation ->
            instrumentation.beginChild(
                TAG_MEDIA_ENGINE,
                METRIC_MEDIA_ENGINE_LOAD,
                METRIC_PLAYER_LOAD
            )
        }
        timelineUpdateEventGenerator.reset()
        // Rearms the one-time StreamLoadedEvent and lets errors before the first frame fail the
        // new load metric.
        playerLoadReported = false
        errorRecoveryHandler.initWithNewStream(streamInfo)
        // Set last, after the recovery handler has been told about the new stream.
        currentStreamInfo = streamInfo
    }

    fun onSeekRequested(
        intendedSeekPosition: Long,
        playheadData: PlayheadData,
        seekInitiator: SeekInitiator
    ) {
        // Seeks are reported to the state manager at request time, with the intended position and
        // who started the seek.
        playerStateManager.updateState(
            PlaybackStateEvent.SeekRequestedEvent(
                seekPosition = intendedSeekPosition,
                playheadData = playheadData,
                seekInitiator = seekInitiator
            )
        )
    }

    /**
     * Clears stored network errors so they cannot be matched to later player errors, and resets
     * the state manager.
     */
    fun resetPlaybackErrors() {
        playbackErrors.clear()
        playerStateManager.updateState(PlaybackStateEvent.ResetEvent())
    }

    fun isPlayerActive(): Boolean {
        return playerStateManager.isActive()
    }

    /**
     * Attaches the current stream to the error event. Unless recovery is disabled, it lets the
     * recovery handler rewrite the event. It fails the load metric if no frame has rendered yet,
     * reprepares when a recovery exists, and finally hands the possibly rewritten event to the
     * state manager.
     */
    private fun handlePlaybackError(errorEvent: PlaybackStateEvent.PlayerErrorEvent) {
        val errorEventWithStreamInfo = errorEvent.copy(
            streamInfo = currentStreamInfo
        )
        var newEvent = errorEventWithStreamInfo

        // Stays null when error recovery is disabled. hasRecovery is then called on null, and the
        // original event is used unchanged.
        var recovery: ErrorRecoveryHandler.ErrorRecoveryEvaluation? = null

        if (!playerStateManager.isErrorRecoveryDisabled()) {
            recovery = errorRecoveryHandler.evaluateError(newEvent)
            newEvent = recovery.errorEvent
        }

        // After the first frame, errors no longer touch the load metric, which has already ended.
        if (!playerLoadReported) {
            instrumentation?.let { instrumentation ->
                instrumentation.fail(
                    METRIC_MEDIA_ENGINE_LOAD,
                    newEvent.errorDescription(),
                    recovery.hasRecovery()
                )
            }
        }

        // Repreparing happens before the state update below, so the state manager gets the event
        // only after recovery has begun.
        if (recovery.hasRecovery()) {
            val errorReprepareRecovery = recovery?.errorRecovery
            errorReprepareRecovery?.reprepareOnError()
        }

        Logger.warn(logTag, "Player error recovery result: ${newEvent.errorRetryInfo}")
        // The event passed on carries whatever retry info the recovery evaluation set.
        playerStateManager.updateState(newEvent)
    }

    private fun PlaybackException.findErrorForCause(): NetworkEvent.NetworkLoadErrorEvent? {
        // Compares each stored error with this exception's cause and returns the first match. It
        // returns null when there is no cause match or the list is empty.
        return playbackErrors.firstOrNull { it.error == cause }
    }

    /**
     * Data types other than media, manifest and media initialization map to OTHER.
     */
    private fun Int.toNetworkDataType(): NetworkRequestDataType {
        return when (this) {
            C.DATA_TYPE_MEDIA -> NetworkRequestDataType.MEDIA
            C.DATA_TYPE_MANIFEST -> NetworkRequestDataType.MANIFEST
            C.DATA_TYPE_MEDIA_INITIALIZATION -> NetworkRequestDataType.MEDIA_INITIALIZATION
            else -> NetworkRequestDataType.OTHER
        }
    }

    /**
     * Only audio and video are named. TRACK_TYPE_DEFAULT maps to OTHER here, even though
     * onDownstreamFormatChanged treats it like video.
     */
    private fun Int.toNetworkTrackType(): NetworkRequestTrackType {
        return when (this) {
            C.TRACK_TYPE_AUDIO -> NetworkRequestTrackType.AUDIO
            C.TRACK_TYPE_VIDEO -> NetworkRequestTrackType.VIDEO
            else -> NetworkRequestTrackType.OTHER
        }
    }

    /**
     * Instrumentation tag and metric names shared by loadStream, onRenderedFirstFrame and
     * handlePlaybackError.
     */
    companion object {
        private const val TAG_MEDIA_ENGINE = "ExoPlayerEventHandler"
        private const val METRIC_MEDIA_ENGINE_LOAD = "MediaEngineLoad"
        private const val METRIC_PLAYER_LOAD = "PlayerLoad"
    }
}

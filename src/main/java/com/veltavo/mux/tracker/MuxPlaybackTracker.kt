/*
 * Turns the player's playback, range, track, error, cast and network callbacks into Mux SDK
 * events, and keeps the metadata those events carry up to date. Each callback first updates local
 * state: playhead, duration, sizes, tracks, and the current and previous range and state event. It
 * then calls small dispatch helpers, and every one of them goes through dispatch, where the cast
 * gate decides what reaches the SDK dispatcher. The same state is exposed through the overridden
 * getters. onPlayerReady must run before the rest, because it sets contentMetadata and creates the
 * monitor that updateVideoData and setViewSize push to; onDestroy releases both.
 */
package com.veltavo.mux.tracker

import android.content.Context
import com.veltavo.mux.config.MuxConfig
import com.veltavo.mux.config.MuxDevice
import com.veltavo.mux.di.MuxDiModule
import com.veltavo.mux.di.MuxKoinComponent
import com.veltavo.mux.log.MuxLogger
import com.veltavo.mux.model.CmcdMode
import com.veltavo.mux.model.VideoSize
import com.veltavo.mux.model.ViewData
import com.veltavo.mux.network.NetworkMonitor
import com.veltavo.mux.utils.EventUtils
import com.veltavo.mux.utils.MuxUtils
import com.veltavo.mux.utils.ScreenSizeProvider
import com.veltavo.mux.utils.connectivity.ConnectivityMonitor
import com.veltavo.player.common.di.DebugSettings
import com.veltavo.player.common.errors.ErrorCodeMapper
import com.veltavo.player.common.errors.PlayerException
import com.veltavo.player.cast.SessionStateEvent as CastStateEvent
import com.veltavo.player.common.events.DurationEvent
import com.veltavo.player.common.events.ErrorEvent
import com.veltavo.player.common.events.MediaEvent
import com.veltavo.player.common.events.NetworkEvent
import com.veltavo.player.common.events.PlaybackProgressEvent
import com.veltavo.player.common.events.PlaybackStateEvent
import com.veltavo.player.common.events.RangeChangeEvent
import com.veltavo.player.common.events.TrackChangeEvent
import com.veltavo.player.common.models.ContentMetadata
import com.veltavo.player.common.models.ErrorClassification
import com.veltavo.player.common.models.NetworkRequestDataType
import com.veltavo.player.common.models.NetworkRequestTrackType
import com.veltavo.player.common.models.Playable
import com.veltavo.player.common.models.PlayheadData
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.common.models.getStreamInfo
import com.veltavo.player.common.models.timeline.AdBreak
import com.veltavo.player.common.models.timeline.Chapter
import com.veltavo.player.common.models.timeline.Range
import com.veltavo.player.common.utils.isInErrorCodeRange
import com.veltavo.player.common.utils.PlayerErrorCodes
import com.veltavo.player.featureconfig.FeatureConfig2
import com.veltavo.player.playbackinfo.ResolverException
import com.veltavo.player.timelinemanager.TimelineFeatureConfig
import com.veltavo.player.utils.adstrategy.AdStrategy
import com.veltavo.player.utils.isNullOrDefault
import com.mux.stats.sdk.muxstats.f
import com.mux.stats.sdk.muxstats.i
import org.koin.core.Koin
import org.koin.core.component.inject
import java.util.HashMap

/**
 * When no timelineManagerFeatureConfigProvider is passed, the default looks up the "playerSession"
 * Koin scope and throws PlayerException if that scope or its TimelineFeatureConfig is missing.
 * Building the tracker therefore needs that session scope to be open already.
 */
public class MuxPlaybackTracker(
    private val context: Context,
    private val config: MuxConfig,
    private val dispatcher: com.mux.stats.sdk.core.events.d = com.mux.stats.sdk.core.events.d(),
    private val koinInstance: Koin = MuxDiModule.getKoin(context),
    private val timelineManagerFeatureConfigProvider: TimelineFeatureConfig =
        DebugSettings.koin.getScopeOrNull("playerSession")?.get<TimelineFeatureConfig>()
            ?: throw PlayerException(),
) : MuxDataSource, MuxKoinComponent, f {

    /**
     * Resolved lazily by Koin, but the init block touches networkMonitor and connectivityMonitor.
     * Both must therefore be resolvable as soon as the object is built.
     */
    val networkMonitor: NetworkMonitor by inject()
    val screenSizeProvider: ScreenSizeProvider by inject()
    val connectivityMonitor: ConnectivityMonitor by inject()

    /**
     * Maps a request id to the metric object built at load start. The entry is removed when the
     * request completes, fails or is canceled, so each metric is dispatched once.
     */
    private val pendingRequests = HashMap<Long, com.mux.stats.sdk.core.model.b>()

    /**
     * Holds the accumulated player, video and view data. updateVideoData mutates it in place and
     * the monitor created in onPlayerReady is built from it.
     */
    private var muxData = com.mux.stats.sdk.core.model.e(
        config.playerConfig.playerData,
        com.mux.stats.sdk.core.model.g(),
        com.mux.stats.sdk.core.model.h()
    )
    /**
     * Only read while isCasting is true. onCastStateChange sets it to false on connect, and
     * dispatch sets it back to true after the single allowed event has gone out.
     */
    private var readyToDispatch = true
    var playheadPosition = 0L
    var duration = 0L
    var videoSize = VideoSize(0, 0)
    var displaySize = VideoSize(0, 0)
    private var adFlag = "false"
    var videoIdentifier = ""
        private set
    var sourceIndex: Int = 0
    var playbackRate: Float = 0f
    /**
     * Stays null until onPlayerReady and is set back to null in onDestroy; every use goes through
     * a safe call, so before and after that window those calls do nothing.
     */
    private var muxMonitor: i? = null
    private var hasDrm = false
    /**
     * Set by onSeekEvent and consumed by flushPendingPause, which dispatches its event once and
     * clears the flag.
     */
    private var pendingPause = false
    private var hasCustomUrl = false
    private var previousRange: Range? = null
    private var currentRange: Range? = null
    private var previousEvent: PlaybackStateEvent? = null
    private var currentEvent: PlaybackStateEvent? = null
    private var isCasting = false
    private var errorDispatched = false
    private var audioTrack: String? = null
    private var videoTrack: String? = null
    private var contentType: String? = null
    /**
     * lateinit: it is assigned only in onPlayerReady, so applyStreamInfo throws
     * UninitializedPropertyAccessException if a playable or stream loads before the player is
     * ready.
     */
    private lateinit var contentMetadata: ContentMetadata
    private var currentPlayable: Playable? = null

    init {
        // Accessing the injected properties here is what triggers their Koin lookup during
        // construction.
        i.q(MuxDevice(config.playerInfo, connectivityMonitor))
        i.r(networkMonitor)
    }

    private fun isCurrentRangeAdBreak(): Boolean = currentRange?.parent is AdBreak

    /**
     * Lets a seek-deferred event go out at most once, however many callers (play, buffering, range
     * reset) reach this point.
     */
    private fun flushPendingPause() {
        if (pendingPause) {
            dispatch(com.mux.stats.sdk.core.events.playback.y(null))
            pendingPause = false
        }
    }

    override fun A(): Int = displaySize.height

    override fun d(): Int? = videoSize.width

    override fun h(): Int? = videoSize.height

    /**
     * displaySize is already scaled by screen density in onViewSizeChanged, so these values are in
     * physical pixels, not the raw view units.
     */
    override fun f(): Int = displaySize.width

    override fun getCurrentPosition(): Long = playheadPosition

    /**
     * These getters return fixed values: -1 for c, e, s, w and z, and null for x. They ignore
     * player state.
     */
    override fun c(): Long? = -1L

    override fun e(): Long? = -1L

    override fun s(): Long? = -1L

    override fun w(): Long? = -1L

    override fun x(): Long? = null

    override fun z(): Long? = -1L

    /**
     * True while the current range is an ad break, and also whenever the latest state event is
     * anything other than PlaybackStartedEvent, including null after onStop.
     */
    override fun o(): Boolean =
        isCurrentRangeAdBreak() || currentEvent !is PlaybackStateEvent.PlaybackStartedEvent

    override fun q(): String? = videoIdentifier

    override fun r(): Long? = duration

    override fun n(): Int? = sourceIndex

    override fun B(): Float? = playbackRate

    fun setViewSize(width: Int, height: Int) {
        muxMonitor?.s(width, height)
    }

    /**
     * Each argument is applied only when it is non-null. customData's default calls
     * buildCustomData() at call time, so a bare updateVideoData() refreshes the custom slots from
     * the current hasDrm, videoTrack, audioTrack and contentType. That is why the content-type and
     * audio-track handlers call it with no arguments.
     */
    fun updateVideoData(
        videoData: com.mux.stats.sdk.core.model.g? = null,
        viewData: com.mux.stats.sdk.core.model.h? = null,
        experimentName: String? = null,
        cmcdEnabled: String? = null,
        customData: com.mux.stats.sdk.core.model.d? = buildCustomData(),
        autoPlay: Boolean? = null,
    ) {
        videoData?.let { this.muxData.u(it) }
        viewData?.let { this.muxData.v(it) }
        experimentName?.let { this.muxData.p().B(it) }
        customData?.let { this.muxData.t(it) }
        cmcdEnabled?.let {
            // The CMCD flag is written only when the config has neither a CMCD value nor a CMCD
            // mode, so an explicit configuration is never overwritten by the feature flag.
            if (config.playerConfig.cmcdValue.isEmpty() && config.playerConfig.cmcdMode == CmcdMode.UNSET) {
                muxData.p().C(it)
            }
        }
        autoPlay?.let { this.muxData.p().z(it) }
        // Before onPlayerReady this line does nothing; the changes stay in muxData and reach the
        // SDK when the monitor is constructed from it.
        muxMonitor?.p(this.muxData)
    }

    fun applyStreamInfo(streamInfo: StreamInfo) {
        hasDrm = streamInfo.drm != null
        // hasCustomUrl later stops VideoTrackEvent from overwriting the source URL in the video
        // data.
        hasCustomUrl = MuxUtils.getCustomUrl(streamInfo).isNotEmpty()
        val experimentName = MuxUtils.streamTypeName(streamInfo.type)
        // Uses the current duration, so a stream applied before any DurationEvent is reported with
        // duration 0.
        updateVideoData(
            videoData = MuxUtils.buildVideoData(this.contentMetadata, streamInfo, this.duration).build(),
            experimentName = experimentName
        )
    }

    /**
     * The playhead is updated before anything is dispatched. Going from one ad break range
     * straight into another sends only c. Entering an ad break from non-ad content first flushes a
     * pending seek event, then sends t and pause. Both paths end with player-ready and
     * time-update.
     */
    fun handleAdBreakRange(range: Range, playheadData: PlayheadData) {
        updatePlayheadFromData(playheadData)
        if (isPreviousRangeAdBreak()) {
            dispatchSeekStart()
        } else {
            flushPendingPause()
            dispatch(com.mux.stats.sdk.core.events.playback.t(null))
            dispatchPause()
        }
        dispatchPlayerReady()
        dispatchTimeUpdate()
    }

    /**
     * Only the move from an ad break into a chapter dispatches anything here. The playhead is
     * updated afterwards, the reverse of the order in handleAdBreakRange.
     */
    fun handleChapter(chapter: Chapter, playheadData: PlayheadData) {
        if (isPreviousRangeAdBreak()) {
            dispatchSeekStart()
            dispatchPlay()
        }
        updatePlayheadFromData(playheadData)
    }

    /**
     * Every event reaches dispatcher.a through here. When the single event allowed during a cast
     * goes out, readyToDispatch is set to true, which shuts the gate for the rest of the cast.
     */
    fun dispatch(event: com.mux.stats.sdk.core.events.a) {
        if (shouldDispatch(event)) {
            dispatcher.a(event)
            if (shouldSuppressDuringCast(event)) {
                readyToDispatch = true
            }
        }
    }

    // While casting, only a single pause event is let through.
    fun shouldDispatch(event: com.mux.stats.sdk.core.events.a): Boolean =
        !isCasting || (!readyToDispatch && event is com.mux.stats.sdk.core.events.playback.t)

    /**
     * Same condition as the casting branch of shouldDispatch; dispatch checks it after sending to
     * know it just used up the one cast slot.
     */
    fun shouldSuppressDuringCast(event: com.mux.stats.sdk.core.events.a): Boolean =
        isCasting && !readyToDispatch && event is com.mux.stats.sdk.core.events.playback.t

    fun dispatchPlayerReady() {
        dispatch(com.mux.stats.sdk.core.events.playback.i(null))
    }

    fun dispatchPlay() {
        dispatch(com.mux.stats.sdk.core.events.playback.a(null))
    }

    fun dispatchPause() {
        dispatch(com.mux.stats.sdk.core.events.playback.b(null))
    }

    fun dispatchSeekStart() {
        dispatch(com.mux.stats.sdk.core.events.playback.c(null))
    }

    fun dispatchBufferStart() {
        dispatch(com.mux.stats.sdk.core.events.playback.h(null))
    }

    fun dispatchTimeUpdate() {
        dispatch(com.mux.stats.sdk.core.events.playback.j(null))
    }

    fun dispatchPlayheadUpdate() {
        dispatch(com.mux.stats.sdk.core.events.playback.h0(null))
    }

    /**
     * Every playhead change, including those from range, state and progress callbacks, is followed
     * by an h0 dispatch.
     */
    fun updatePlayhead(position: Long) {
        playheadPosition = position
        dispatchPlayheadUpdate()
    }

    /**
     * errorDispatched is set even if the cast gate dropped the event. dispatchEnd then skips its u
     * event until resetRangeState clears the flag.
     */
    fun dispatchInternalError(errorCode: Int, errorMessage: String, errorContext: String?) {
        MuxLogger.debug("dispatch InternalErrorEvent $errorCode $errorMessage")
        dispatch(com.mux.stats.sdk.core.events.i(errorCode, errorMessage, errorContext))
        errorDispatched = true
    }

    /**
     * The metric object is attached to the event before dispatch, so the gate sees the event with
     * its data already set.
     */
    fun dispatchWithBandwidth(
        bandwidthMetricData: com.mux.stats.sdk.core.model.b,
        event: com.mux.stats.sdk.core.events.playback.v,
    ) {
        event.p(bandwidthMetricData)
        dispatch(event)
    }

    /**
     * Replaces the custom data with a new set whose slot 5 holds the fixed text. This drops the
     * player tags that onPlayerReady put in slot 5 and the flags it put in slot 2.
     */
    fun dispatchViewEnd() {
        MuxLogger.debug("dispatch ViewEndEvent")
        updateVideoData(
            customData = buildCustomData(customData5 = "missing package")
        )
        dispatch(com.mux.stats.sdk.core.events.playback.i0(null))
    }

    fun dispatchEnd() {
        if (!errorDispatched) {
            dispatch(com.mux.stats.sdk.core.events.playback.u(null))
        }
    }

    /**
     * Every media event, unknown ones included, ends by dispatching a0 and a playhead update after
     * its branch runs.
     */
    override fun onMediaEvent(event: MediaEvent) {
        when (event) {
            is MediaEvent.SourceIndexEvent -> {
                sourceIndex = event.sourceIndex
            }
            is MediaEvent.VideoTrackEvent -> {
                videoTrack = event.track.name
                // When applyStreamInfo found a custom URL, the source URL from the track event is
                // not written into the video data.
                if (hasCustomUrl.not()) {
                    updateVideoData(videoData = muxData.q()
                        .apply { F(event.sourceUrl) })
                }
            }
            is MediaEvent.PlaybackRateEvent -> {
                // Non-positive rates are ignored, so a rate of 0 leaves the last positive rate in
                // place. The field starts at 0 until a positive rate arrives.
                if (event.rate > 0f) {
                    playbackRate = event.rate
                }
            }
            is MediaEvent.VideoSizeEvent -> {
                // A size with either side 0 or negative is dropped and the previous videoSize is
                // kept.
                if (event.width > 0 && event.height > 0) {
                    videoSize = VideoSize(event.width, event.height)
                }
            }
            is MediaEvent.ContentTypeEvent -> {
                contentType = event.contentType.value
                updateVideoData()
            }
            is MediaEvent.UnknownMediaEvent -> {
            }
            else -> {
            }
        }
        dispatch(com.mux.stats.sdk.core.events.playback.a0(null))
        dispatchPlayheadUpdate()
    }

    /**
     * currentRange is set before the handlers run, so isCurrentRangeAdBreak describes the new
     * range. previousRange changes only at the end, so isPreviousRangeAdBreak still describes the
     * range being left. The two checks are independent: a Chapter whose parent is an AdBreak runs
     * both handlers in this order.
     */
    override fun onRangeChanged(event: RangeChangeEvent) {
        currentRange = event.range
        if (event.range.parent is AdBreak) handleAdBreakRange(event.range, event.playheadData)
        if (event.range is Chapter) handleChapter(event.range as Chapter, event.playheadData)
        resetRangeState()
        previousRange = event.range
    }

    override fun onDurationEvent(event: DurationEvent) {
        duration = event.durationMs
    }

    override fun onPlayheadEvent(event: PlaybackProgressEvent) {
        updatePlayheadFromData(event.progress())
    }

    /**
     * currentEvent is updated before the handler is chosen and previousEvent after it. During a
     * handler, currentEvent is therefore the new event and previousEvent the one before it;
     * onSeekEvent relies on this.
     */
    override fun onPlayerEvent(event: PlaybackStateEvent) {
        updatePlayheadFromData(event.playheadData)
        currentEvent = event

        when (event) {
            is PlaybackStateEvent.PlayerReadyEvent -> onPlayerReady(event)
            is PlaybackStateEvent.PlayableLoadedEvent -> onPlayableChanged(event)
            is PlaybackStateEvent.PlaybackStartedEvent -> onPlayEvent(event)
            is PlaybackStateEvent.PlaybackPausedEvent -> onPauseEvent(event)
            is PlaybackStateEvent.RenditionChangedEvent -> onRenditionChanged(event)
            is PlaybackStateEvent.BufferingStartEvent -> onBufferingStart(event)
            is PlaybackStateEvent.SeekRequestedEvent -> onSeekEvent(event)
            is PlaybackStateEvent.PlaybackStartEvent -> onPlaybackStart(event)
            is PlaybackStateEvent.PlayerErrorEvent -> onErrorEvent(event)
            is PlaybackStateEvent.IdleEvent -> {
            }
            is PlaybackStateEvent.LoadInterruptedEvent -> onErrorRecovery(event)
            is PlaybackStateEvent.StreamLoadedEvent -> onStreamChange(event)
            is PlaybackStateEvent.UnhandledEvent -> onUnhandledEvent(event)
            is PlaybackStateEvent.StoppedEvent -> onRebufferEvent(event)
            else -> {
            }
        }

        previousEvent = event
    }

    override fun onTrackChanged(event: TrackChangeEvent) {
        when (event) {
            is TrackChangeEvent.AudioTrackChangeEvent -> {
                audioTrack = event.track.name
                updateVideoData()
            }
            is TrackChangeEvent.VideoTrackChangeEvent -> {
            }
            else -> {}
        }
        // As with media events, every track change, including ignored ones, is followed by a0 and
        // a playhead update.
        dispatch(com.mux.stats.sdk.core.events.playback.a0(null))
        dispatchPlayheadUpdate()
    }

    override fun onMediaError(event: ErrorEvent) {
        updateVideoData(
            viewData = MuxUtils.buildViewData(event.sessionId, event).build()
        )
    }

    /**
     * Any state other than Connected ends casting. A new Connected reopens the one-event window by
     * setting readyToDispatch to false. Disconnecting leaves readyToDispatch as it is, which has
     * no effect while isCasting is false.
     */
    override fun onCastStateChange(castState: CastStateEvent) {
        isCasting = castState is CastStateEvent.Connected
        if (isCasting) {
            readyToDispatch = false
        }
    }

    override fun onViewSizeChanged(width: Int, height: Int) {
        val density = screenSizeProvider.density
        // Scales view units by density and truncates. For example, 411 x 2.625 = 1078.875, which
        // becomes a width of 1078.
        displaySize = VideoSize((width * density).toInt(), (height * density).toInt())
    }

    /**
     * errorDispatched is cleared first, so an end event that was suppressed after an error can go
     * out again. Outside ad breaks, a current state of start, buffering, pause or playing sends
     * the end event. A seek-deferred event is then flushed before x. Inside ad breaks only the
     * error flag is cleared.
     */
    fun resetRangeState() {
        errorDispatched = false
        if (!isCurrentRangeAdBreak()) {
            when (currentEvent) {
                is PlaybackStateEvent.PlaybackStartEvent,
                is PlaybackStateEvent.BufferingStartEvent,
                is PlaybackStateEvent.PlaybackPausedEvent,
                is PlaybackStateEvent.PlaybackStartedEvent,
                -> dispatchEnd()
                else -> {}
            }
            flushPendingPause()
            dispatch(com.mux.stats.sdk.core.events.playback.x(null))
        }
    }

    fun isPreviousRangeAdBreak(): Boolean = previousRange?.parent is AdBreak

    fun updatePlayheadFromData(playheadData: PlayheadData) {
        updatePlayhead(playheadData.streamPlayheadMs)
    }

    /**
     * Each default is evaluated per call from the current fields, and a null argument leaves that
     * slot unset. customData3 carries the DRM flag as "true" or "false".
     */
    fun buildCustomData(
        customData1: String? = null,
        customData2: String? = null,
        customData3: String? = hasDrm.toString(),
        customData4: String? = AdStrategy.toMuxValue(config.playerInfo.adStrategy),
        customData5: String? = null,
        customData6: String? = videoTrack,
        customData7: String? = audioTrack,
        customData8: String? = contentType,
        customData9: String? = null,
        customData10: String? = null,
    ): com.mux.stats.sdk.core.model.d {
        val customData = com.mux.stats.sdk.core.model.d()
        customData1?.let { customData.y(it) }
        customData2?.let { customData.A(it) }
        customData3?.let { customData.B(it) }
        customData4?.let { customData.C(it) }
        customData5?.let { customData.D(it) }
        customData6?.let { customData.E(it) }
        customData7?.let { customData.F(it) }
        customData8?.let { customData.G(it) }
        customData9?.let { customData.H(it) }
        customData10?.let { customData.z(it) }
        return customData
    }

    /**
     * Codes inside the known range report only the classification string. Any other code has the
     * internal code appended after a comma, e.g. classification "X" and internal code 42 give
     * "X,42".
     */
    fun buildErrorCode(
        event: PlaybackStateEvent.PlayerErrorEvent,
        classification: ErrorClassification,
    ): String {
        return if (event.errorCode.isInErrorCodeRange()) {
            classification.string
        } else {
            "${classification.string},${event.internalCode}"
        }
    }

    /**
     * Each half depends on one feature flag; with both on, the result is "kmp-pir,kmp-tlm".
     */
    fun buildPlayerTags(): String {
        val pir = if (FeatureConfig2.isKmpPlaybackInfoResolverEnabled) "kmp-pir" else "nkmp-pir"
        val tlm = if (timelineManagerFeatureConfigProvider.isKmpTimelineManagerEnabled) "kmp-tlm" else "nkmp-tlm"
        return "$pir,$tlm"
    }

    /**
     * Order matters here. contentMetadata and muxData are filled before the monitor is built from
     * muxData. The monitor is stored before setViewSize, which does nothing while muxMonitor is
     * null. w and j0 follow, and dispatchEnd runs last, which is skipped if an error was already
     * dispatched.
     */
    fun onPlayerReady(event: PlaybackStateEvent.PlayerReadyEvent) {
        val featureConfig = FeatureConfig2
        val featureFlagValues = featureConfig.featureValues
        val isCmcdFeatureEnabled =
            if (featureConfig.isCmcdEnabled) "cmcd_enabled"
            else null

        contentMetadata = event.contentMetadata

        val experimentName = MuxUtils.streamTypeName(StreamInfo.Type.PRIMARY)

        updateVideoData(
            videoData = MuxUtils.buildInitialVideoData(event.contentMetadata).build(),
            viewData = ViewData(event.sessionId).build(),
            experimentName = experimentName,
            cmcdEnabled = isCmcdFeatureEnabled,
            customData = buildCustomData(
                customData2 = featureFlagValues.activeFlags, customData5 = buildPlayerTags()
            ),
            autoPlay = event.autoPlay
        )
        val monitor = i(
            this, config.playerInfo.playerName, muxData, com.mux.stats.sdk.core.k()
        )
        monitor.h(config.isDebug, true)
        muxMonitor = monitor
        dispatcher.b(monitor)
        setViewSize(screenSizeProvider.width, screenSizeProvider.height)
        dispatch(com.mux.stats.sdk.core.events.playback.w(null))
        dispatch(com.mux.stats.sdk.core.events.playback.j0(null))
        dispatchEnd()
    }

    fun onPlayableChanged(event: PlaybackStateEvent.PlayableLoadedEvent) {
        val playable = event.playable()
        this.currentPlayable = playable
        // A playable without a primary stream leaves the DRM, custom-URL and video data unchanged.
        playable.getStreamInfo(StreamInfo.Type.PRIMARY)?.let { applyStreamInfo(it) }
    }

    fun onStreamChange(event: PlaybackStateEvent.StreamLoadedEvent) {
        // Only a fallback stream reapplies stream info. A stream of any other type loaded this way
        // is ignored.
        if (event.playable().type == StreamInfo.Type.FALLBACK) {
            applyStreamInfo(event.playable())
        }
    }

    fun onPlaybackStart(event: PlaybackStateEvent.PlaybackStartEvent) {
        flushPendingPause()
    }

    /**
     * A seek-deferred event is flushed before the play path splits: t for main content, buffer
     * start inside an ad break.
     */
    fun onPlayEvent(event: PlaybackStateEvent.PlaybackStartedEvent) {
        flushPendingPause()
        if (!isCurrentRangeAdBreak()) dispatch(com.mux.stats.sdk.core.events.playback.t(null))
        else dispatchBufferStart()
    }

    /**
     * Inside an ad break only a time update is sent. Otherwise resetRangeState runs with
     * currentEvent already set to PlaybackPausedEvent, so it always sends the end event, then
     * flushes and sends x.
     */
    fun onPauseEvent(event: PlaybackStateEvent.PlaybackPausedEvent) {
        if (isCurrentRangeAdBreak()) dispatchTimeUpdate()
        else resetRangeState()
    }

    fun onSeekEvent(event: PlaybackStateEvent.SeekRequestedEvent) {
        dispatchPlayheadUpdate()
        // Only a seek made while playing main content is deferred. The next flushPendingPause call
        // sends the y event.
        if (previousEvent is PlaybackStateEvent.PlaybackStartedEvent && !isCurrentRangeAdBreak()) {
            pendingPause = true
            dispatch(com.mux.stats.sdk.core.events.playback.z(null))
        }
    }

    fun onUnhandledEvent(event: PlaybackStateEvent.UnhandledEvent) {
    }

    fun onBufferingStart(event: PlaybackStateEvent.BufferingStartEvent) {
        flushPendingPause()
        dispatch(com.mux.stats.sdk.core.events.playback.f0(null))
    }

    fun onErrorRecovery(event: PlaybackStateEvent.LoadInterruptedEvent) {
        dispatch(com.mux.stats.sdk.core.events.playback.n(null))
    }

    fun onRebufferEvent(event: PlaybackStateEvent.StoppedEvent) {
        dispatch(com.mux.stats.sdk.core.events.playback.n(null))
    }

    fun onRenditionChanged(event: PlaybackStateEvent.RenditionChangedEvent) {
        dispatch(com.mux.stats.sdk.core.events.playback.g0(null))
    }

    /**
     * The branches are checked in order. A missing-package code ends the view. The literal code
     * 39998 is reported with a fixed internal code and message, even if the event is marked
     * recoverable. Other recoverable errors dispatch nothing. Unrecoverable errors use the
     * classification when present and otherwise fall back to ErrorCodeMapper and getErrorMessage.
     */
    fun onErrorEvent(event: PlaybackStateEvent.PlayerErrorEvent) {
        when {
            event.errorCode == PlayerErrorCodes.Entitlement.MissingPackage().code -> dispatchViewEnd()
            event.errorCode == 39998 -> {
                dispatchInternalError(9000000, "general:network::connectivity.lost", event.stackTrace)
            }
            event.isRecoverable -> {
            }
            else -> {
                val classification = event.errorClassification
                var dispatched = false
                classification?.let {
                    val code = classification.numeric
                    val errorCode = buildErrorCode(event, classification)
                    val errorContext = buildErrorDescription(event, true)
                    dispatchInternalError(code, errorCode, errorContext)
                    dispatched = true
                }
                // dispatched is true only when a classification existed, so exactly one internal
                // error is sent for an unrecoverable event.
                if (!dispatched) {
                    dispatchInternalError(
                        ErrorCodeMapper.mapErrorCode(event),
                        getErrorMessage(event),
                        buildErrorDescription(event, false)
                    )
                }
            }
        }
    }

    /**
     * Resolver failures become "pir::status::code" plus an optional detail. A missing status
     * becomes 999 and a missing API code becomes "unknown". For example, 404 with code "E1" and
     * message "m" gives "pir::404::E1 - m". With no status and no message, the cause's message is
     * used if there is a cause, e.g. "pir::999::unknown - c", otherwise just "pir::999::unknown".
     */
    fun getErrorMessage(event: PlaybackStateEvent.PlayerErrorEvent): String {
        val exception = event.exception
        return if (exception is ResolverException) {
            val error = exception.error
            val statusCode = error.httpErrorContext?.statusCode ?: 999
            val errorCode = if (!error.apiErrorCode.value.isNullOrDefault()) {
                error.apiErrorCode.value!!
            } else {
                "unknown"
            }
            val message = if (!error.message.isNullOrDefault()) {
                " - ${error.message}"
            } else {
                ""
            }
            if (statusCode == 999 && message.isEmpty()) {
                var description = ""
                if (event.exception.cause != null) {
                    description = " - ${event.exception.cause?.message}"
                }
                "pir::$statusCode::$errorCode$description"
            } else {
                "pir::$statusCode::$errorCode$message"
            }
        } else {
            // Non-resolver errors use the event's own message, or a fixed text when that message
            // is empty.
            if (event.errorMessage.isNotEmpty()) event.errorMessage else "Video Player Error"
        }
    }

    /**
     * The HTTP response body is preferred over the stack trace only when an HTTP context exists
     * and its body is non-empty. For example, with the message flag on, message "boom" and body
     * "{}" give "msg:boom httpBody:{}".
     */
    fun buildErrorDescription(event: PlaybackStateEvent.PlayerErrorEvent, applyErrorMessage: Boolean): String {
        return buildString {
            if (applyErrorMessage) {
                append("msg:")
                append(event.errorMessage)
                append(" ")
            }
            if (event.httpErrorContext != null) {
                if (event.httpErrorContext?.responseBody.isNullOrEmpty()) {
                    append("trace:")
                    append(event.stackTrace)
                } else {
                    append("httpBody:")
                    append(event.httpErrorContext?.responseBody)
                }
            } else {
                append("trace:")
                append(event.stackTrace)
            }
        }
    }

    /**
     * Width and height are applied only when both are positive. The span mediaEndTimeMs -
     * mediaStartTimeMs is computed only for MEDIA requests, e.g. 10000 and 16000 give 6000.
     */
    override fun onNetworkRequest(event: NetworkEvent.NetworkLoadStartedEvent) {
        val metricData = com.mux.stats.sdk.core.model.b().apply {
            U(System.currentTimeMillis())
            Q(event.mediaStartTimeMs)
            W(event.path)
            N(event.hostName)
            T(null)
            R(emptyList())
            EventUtils.applyRequestType(this, event.dataType, event.trackType)
            if (event.width > 0 && event.height > 0) {
                Y(event.width)
                X(event.height)
            }
            if (event.dataType == NetworkRequestDataType.MEDIA) {
                P(event.mediaEndTimeMs - event.mediaStartTimeMs)
            }
        }
        pendingRequests[event.requestId] = metricData
    }

    override fun onNetworkResponse(event: NetworkEvent.NetworkLoadCompletedEvent) {
        // A completion with no matching entry (unknown id, or already finished) dispatches
        // nothing.
        pendingRequests[event.requestId]?.apply {
            S(System.currentTimeMillis())
            J(event.bytesLoaded)
            O(event.bitrate)
            T(EventUtils.toResponseHeaders(event.responseHeaders))
            pendingRequests.remove(event.requestId)
            dispatchWithBandwidth(this, com.mux.stats.sdk.core.events.playback.c0(null))
        }
    }

    override fun onNetworkError(event: NetworkEvent.NetworkLoadErrorEvent) {
        // Unlike completion, an error with no matching entry still dispatches, using a minimal
        // metric built from the event's type and host.
        val metricData = pendingRequests[event.requestId] ?: createNetworkMetric(
            event.dataType, event.trackType, event.hostName
        )
        metricData.apply {
            S(System.currentTimeMillis())
            L(event.error?.toString())
            M(event.error?.message)
            T(EventUtils.toResponseHeaders(event.responseHeaders))
            pendingRequests.remove(event.requestId)
            dispatchWithBandwidth(this, com.mux.stats.sdk.core.events.playback.d0(null))
        }
    }

    override fun onNetworkCancel(event: NetworkEvent.NetworkLoadCanceledEvent) {
        // Canceled loads also fall back to a minimal metric and are dispatched with the fixed
        // cancel text.
        val metricData = pendingRequests[event.requestId] ?: createNetworkMetric(
            event.dataType, event.trackType, event.hostName
        )
        metricData.apply {
            S(System.currentTimeMillis())
            K("genericLoadCanceled")
            T(EventUtils.toResponseHeaders(event.responseHeaders))
            pendingRequests.remove(event.requestId)
            dispatchWithBandwidth(this, com.mux.stats.sdk.core.events.playback.b0(null))
        }
    }

    fun createNetworkMetric(
        dataType: NetworkRequestDataType, trackType: NetworkRequestTrackType, hostName: String?,
    ): com.mux.stats.sdk.core.model.b {
        return com.mux.stats.sdk.core.model.b().apply {
            EventUtils.applyRequestType(this, dataType, trackType)
            N(hostName)
            R(emptyList())
        }
    }

    /**
     * After this, muxMonitor is null, so setViewSize and the monitor push in updateVideoData do
     * nothing. The injected monitors are released here and are not recreated by this class.
     */
    override fun onDestroy() {
        dispatcher.d()
        dispatcher.c()
        networkMonitor.release()
        connectivityMonitor.release()
        screenSizeProvider.release()
        muxMonitor?.o()
        muxMonitor = null
    }

    /**
     * Clearing these makes isCurrentRangeAdBreak false and o() true until new events arrive.
     * previousRange and previousEvent are kept.
     */
    override fun onStop() {
        currentEvent = null
        currentRange = null
    }

    override fun getKoinInstance(): Koin {
        return koinInstance
    }

    companion object
}

/*
 * Wraps one ExoPlayer taken from the "playerSession" DI scope: it builds the video, subtitle and
 * shutter views, loads streams into the player, and converts positions between stream time,
 * content time, window time and offsets from the initial program date time (PDT). A load runs
 * load, then updateStreamInfo, then initializePlayer, then prepareStream. The player is released
 * on destroy or on a load with release set, and stopped when a non-fatal player error arrives.
 * Subscriptions made at construction keep the cast position, window start, video size and resize
 * mode current, and all of them share one CompositeDisposable. Position getters rely on the
 * player, the metadata getter picked from the stream type, and the duration tracker set on the
 * first player creation.
 */
package com.veltavo.player.exoplayer

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.SurfaceView
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.CaptioningManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.common.text.CueGroup
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.SubtitleView
import com.veltavo.player.R
import com.veltavo.player.SafeZoneConfig
import com.veltavo.player.cast.ads.CastAdBreak
import com.veltavo.player.cast.data.PlayerPositionProvider
import com.veltavo.player.cast.events.CastEvent
import com.veltavo.player.cast.interactor.CastInteractor
import com.veltavo.player.common.PlayheadDataProvider
import com.veltavo.player.common.core.SeekInitiator
import com.veltavo.player.common.core.SeekRequest
import com.veltavo.player.common.core.SurfaceType
import com.veltavo.player.common.core.VideoResizeMode
import com.veltavo.player.common.di.DebugSettings
import com.veltavo.player.common.errors.PlayerException
import com.veltavo.player.common.events.EventConsumer
import com.veltavo.player.common.events.LifecycleEvent
import com.veltavo.player.common.events.PlaybackStateEvent
import com.veltavo.player.common.events.TimelineUpdatedEvent
import com.veltavo.player.common.events.VideoRendererEvent
import com.veltavo.player.common.events.VideoResizeModeChangedEvent
import com.veltavo.player.common.models.ContentMetadata
import com.veltavo.player.common.models.MediaItem
import com.veltavo.player.common.models.MediaRepresentationType
import com.veltavo.player.common.models.PlaybackPosition
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.common.models.StreamMode
import com.veltavo.player.common.models.getStreamInfo
import com.veltavo.player.common.models.isDVREnabled
import com.veltavo.player.config.PlanConfigProvider
import com.veltavo.player.events.EventPublisher
import com.veltavo.player.manifest.metadata.ManifestMetadata
import com.veltavo.player.manifest.metadata.ManifestMetadata.PeriodMetadata
import com.veltavo.player.manifest.metadata.ManifestMetadataGetter
import com.veltavo.player.manifest.metadata.ManifestMetadataGetterFactory
import com.veltavo.player.manifest.metadata.ManifestMetadataUpdaterFactory
import com.veltavo.player.manifest.timeline.ExoPlayerTimelineDataProvider
import com.veltavo.player.mediasession.MediaSessionWrapper
import com.veltavo.player.timeline.PlayerTimeConversion
import com.veltavo.player.utils.AudioFocusHandler
import com.veltavo.player.utils.ClosedCaptionsManagerWrapper
import com.veltavo.player.utils.lifecycle.LifecycleAware
import com.veltavo.player.utils.log.Logger
import com.veltavo.player.utils.playback.PlaybackStoppedUseCase
import org.koin.core.parameter.emptyParametersHolder
import org.koin.core.parameter.parametersOf
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject
import kotlin.math.min

/**
 * Receives cue callbacks as a Player.Listener, is released through onDestroy as LifecycleAware,
 * and answers content-time position queries as a PlayerPositionProvider. safeZoneConfigObservable
 * may be null, and nothing subscribes to it until observeSafeZoneConfig is called.
 */
class ExoPlayerWrapper(
    private val exoPlayerEventHandler: ExoPlayerEventHandler,
    private val seekMediator: SeekMediator,
    private val castInteractor: CastInteractor,
    private val playerTimeConversionUtil: PlayerTimeConversion,
    private val playbackStoppedUseCase: PlaybackStoppedUseCase,
    private val mediaSessionWrapper: MediaSessionWrapper,
    private val eventConsumer: EventConsumer,
    private val eventPublisher: EventPublisher,
    private val exoPlayerAnalyticsListenerRegistry: ExoPlayerAnalyticsListenerRegistry,
    private val closedCaptionsManagerWrapper: ClosedCaptionsManagerWrapper,
    private val safeZoneConfigObservable: Observable<SafeZoneConfig>?
) : Player.Listener, LifecycleAware, PlayerPositionProvider {

    companion object {
        private const val TAG = "ExoPlayerWrapper"
        /**
         * Sentinel for an unknown cast position. handleCastEvents sets it whenever the cast
         * receiver reports a position of 0 or less, and getPlayerPositionInContentTimeMs then
         * falls back to the local player.
         */
        private const val CAST_POSITION_NOT_INITIALIZED = -1L
        /**
         * Fraction of the container's shorter side used as the subtitle text size in pixels: a
         * 1920x1080 container gives 1080 * 0.0533 ≈ 57.6 px before the system caption scale is
         * applied.
         */
        private const val BASE_TEXT_SIZE_FRACTION = 0.0533f
    }

    /**
     * Written only by updateStreamInfo and null before the first load. It decides isChannelStream,
     * the HLS branch in getManifestPositionMs and the conversion in seekToPlaybackPosition.
     */
    private var streamInfo: StreamInfo? = null
    private var mediaItem: MediaItem? = null
    /**
     * Assigned only when initializePlayer creates a new player, and releasePlayer does not reset
     * it. getInitialPdtOffsetMs checks isInitialized, while getLiveEdgePositionMs and
     * getPositionInWindowMs assume it is already set.
     */
    private lateinit var playbackDurationProvider: DvrTracker
    /**
     * Picked by updateStreamInfo for the stream's representation type. While it is null,
     * getInitialPdtMs and getLiveStartMs return null.
     */
    private var manifestMetadataGetter: ManifestMetadataGetter? = null
    /**
     * While true, load returns without doing anything. Only setReleasedOnBackground changes it.
     */
    private var releasedOnBackground = false
    /**
     * Supplies the width and height used for subtitle text size, the safe zone margin and the
     * orientation check in updateResizeMode. The size getters report 0 while it is null.
     */
    private var containerView: ViewGroup? = null // might be ContainerView or HeadlessView
    /**
     * Set by createSurfaceView. initializePlayer binds it only when it creates the player, so the
     * view must exist before the first initializePlayer for video to reach it.
     */
    private var surfaceView: View? = null
    /**
     * Created by createSubtitleLayout. onCues and applySafeZone do nothing while it is null.
     */
    private var subtitleView: SubtitleView? = null
    private var aspectRatioLayout: AspectRatioFrameLayout? = null
    /**
     * Survives player re-creation: initializePlayer applies mute or the stored volume to every new
     * player.
     */
    private var muted = false
    /**
     * Last mode chosen by handleVideoResizeModeChangeEvent, and null until the first such event.
     * updateResizeMode acts only while it is ZOOM.
     */
    private var resizeMode: Int? = null
    /**
     * Latest config received from safeZoneConfigObservable, reapplied whenever the video view
     * changes size.
     */
    private var safeZoneConfig: SafeZoneConfig? = null
    /**
     * Stored by initiateSeek on the mediated path. seekToPlaybackPosition reads it once in place
     * of its own argument and then clears it.
     */
    private var seekInitiator: SeekInitiator? = null
    private var player: ExoPlayer? = null
    /**
     * Held from loadWhenReady, when loading is deferred, until loadResolvedMedia uses it. It is
     * never cleared here.
     */
    private var loadParams: ExoWrapperLoadParams? = null
    /**
     * Sum of all ad break durations from the latest CastPlaybackPlaying event, added to every
     * later cast duration.
     */
    private var totalAdDurationMs = 0L
    private var castDurationMs = 0L
    /**
     * Window start read from the manifest at the latest timeline update. It becomes null when the
     * player has no manifest.
     */
    var lastWindowStartMs: Long? = null
        private set
    /**
     * Position reported by the cast receiver, or the value requested by a mediated seek while
     * casting.
     */
    private var castPlaybackPositionMs = CAST_POSITION_NOT_INITIALIZED
    private val contentMetadataSubject: BehaviorSubject<ContentMetadata> =
        BehaviorSubject.create<ContentMetadata>()

    private val contentMetadataObservable: Observable<ContentMetadata> = contentMetadataSubject.hide()

    /**
     * Resolved from the global Koin container on first access, because inject returns a lazy
     * value.
     */
    val eventHelper: VolumeAwarePlayerListener by emptyParametersHolder().let { parameters ->
        DebugSettings.koin.inject<VolumeAwarePlayerListener> { parameters }
    }

    /**
     * Lazily injected from the global container. Only channel streams use it to request or abandon
     * focus.
     */
    val audioFocus: AudioFocusHandler by emptyParametersHolder().let { parameters ->
        DebugSettings.koin.inject<AudioFocusHandler> { parameters }
    }

    /**
     * Resolved eagerly while the wrapper is constructed, with this wrapper passed as a parameter.
     * Construction throws PlayerException when the "playerSession" scope does not exist, before
     * the init block runs.
     */
    private val sessionConfig: PlayheadDataProvider = parametersOf(this).let { parameters ->
        (DebugSettings.koin.getScopeOrNull("playerSession") ?: throw PlayerException())
            .get<PlayheadDataProvider> { parameters }
    }

    /**
     * Eager scope lookup. Its getHandler result becomes manifestMetadataGetter on every
     * updateStreamInfo call.
     */
    private val metadataHandler: ManifestMetadataGetterFactory = emptyParametersHolder().let { parameters ->
        (DebugSettings.koin.getScopeOrNull("playerSession") ?: throw PlayerException())
            .get<ManifestMetadataGetterFactory> { parameters }
    }

    /**
     * Eager scope lookup. handleTimelineUpdatedEvent asks it for an updater matching the current
     * stream type.
     */
    private val metadataFactory: ManifestMetadataUpdaterFactory = emptyParametersHolder().let { parameters ->
        (DebugSettings.koin.getScopeOrNull("playerSession") ?: throw PlayerException())
            .get<ManifestMetadataUpdaterFactory> { parameters }
    }

    /**
     * The scope lookup inside let runs at construction and can throw there; only the provider
     * itself is resolved lazily on first access.
     */
    val timelineDataProvider: ExoPlayerTimelineDataProvider by emptyParametersHolder().let { parameters ->
        (DebugSettings.koin.getScopeOrNull("playerSession") ?: throw PlayerException())
            .inject<ExoPlayerTimelineDataProvider> { parameters }
    }

    /**
     * Passed to setAudioAttributes together with a flag that decides whether ExoPlayer manages
     * audio focus itself.
     */
    private val audioAttributes = AudioAttributes.Builder()
        .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
        .setUsage(C.USAGE_MEDIA)
        .build()

    /**
     * Holds every subscription made in init, plus the one made in observeSafeZoneConfig.
     */
    override val compositeDisposable = CompositeDisposable()

    init {
        // These subscriptions start at construction. Only the error stream is moved to the main
        // thread; the others run on whatever thread their source emits on. A non-fatal player
        // error stops playback without releasing the player.
        compositeDisposable.addAll(
            castInteractor.observeCastEvents().subscribe(::handleCastEvents),
            eventConsumer.playbackStateEventsObservable
                .observeOn(AndroidSchedulers.mainThread())
                .filter { event ->
                    event is PlaybackStateEvent.PlayerErrorEvent && !event.isFatal()
                }
                .subscribe { stopPlayback() },
            eventConsumer.timelineUpdateObservable.subscribe(::handleTimelineUpdatedEvent),
            eventConsumer.videoRendererEventObservable
                .subscribe(::handleVideoSizeChangeEvent),
            eventConsumer.videoResizeModeChangedEventObservable
                .subscribe(::handleVideoResizeModeChangeEvent),
            eventConsumer.playerVideoViewSizeChangedEventObservable
                .subscribe {
                    // The safe zone margin is a percentage of the container height, so it is
                    // recomputed every time the view size changes.
                    applySafeZoneIfSet()
                }
        )
    }

    /**
     * Remembered level that unmute and new players go back to; 1f is full volume.
     */
    private var volumeLevel = 1f

    override fun onCues(cueGroup: CueGroup) {
        subtitleView?.apply {
            // The view is GONE whenever a cue group is empty, so an empty subtitle area is not
            // shown.
            visibility = if (cueGroup.cues.isNotEmpty()) View.VISIBLE else View.GONE
        }
        subtitleView?.setCues(cueGroup.cues)
    }

    @Deprecated(
        "This method should be removed when legacy AdTech plugin is decommissioned",
        ReplaceWith("fun load()")
    )
    /**
     * Finishes a load that loadWhenReady deferred, using the stored params plus the position now
     * known. It does nothing if no params were stored. Because the params stay stored, calling it
     * again loads again.
     */
    fun loadResolvedMedia(
        initialPlaybackPosition: PlaybackPosition? = null
    ) {
        Logger.log(
            "loadResolvedMedia, " +
                "initialPlaybackPosition: $initialPlaybackPosition"
        )

        loadParams?.let { wrapperParams ->
            load(
                mediaItem = wrapperParams.mediaItem,
                playWhenReady = wrapperParams.playWhenReady,
                release = wrapperParams.release,
                initialPlaybackPosition = initialPlaybackPosition
            )
        }
    }

    fun setPlayWhenReady(playWhenReady: Boolean) {
        // Does nothing while no player exists.
        player?.playWhenReady = playWhenReady
    }

    /**
     * Creates and wires up the player only when none exists. Later calls, such as
     * reloadWithFallback, reuse that player and prepare only the new stream. The DvrTracker is
     * configured with the DVR flag and stream mode from the call that created the player.
     */
    fun initializePlayer(
        mediaItem: MediaItem,
        streamInfo: StreamInfo,
        initialPlaybackPosition: PlaybackPosition? = null
    ) {
        if (player == null) {
            // The media item's metadata is passed as a DI parameter when the player is built.
            val playerParameters = parametersOf(mediaItem.metadata)
            val exoPlayer = (DebugSettings.koin.getScopeOrNull("playerSession") ?: throw PlayerException())
                .get<ExoPlayer> { playerParameters }
            player = exoPlayer

            val dvrTrackerParameters = parametersOf(exoPlayer)
            playbackDurationProvider =
                (DebugSettings.koin.getScopeOrNull("playerSession") ?: throw PlayerException())
                    .get<DvrTracker> { dvrTrackerParameters }
            playbackDurationProvider.setPlayer(exoPlayer)
            playbackDurationProvider.setDvrEnabled(mediaItem.isDVREnabled)
            playbackDurationProvider.setStreamMode(streamInfo.streamMode)

            // Binds the view made by createSurfaceView according to its type. With no view yet,
            // the player has no video output.
            surfaceView?.let { surface ->
                when (surface) {
                    is SurfaceView -> exoPlayer.setVideoSurfaceView(surface)
                    is TextureView -> exoPlayer.setVideoTextureView(surface)
                    else -> Logger.logError(
                        ExoPlayerWrapper::class.simpleName ?: "",
                        "SurfaceView or TextureView is required!"
                    )
                }
            }
            exoPlayer.addListener(this)
            // Reads isChannelStream, so streamInfo has to be set first; load does this through
            // updateStreamInfo.
            configureAudioFocus()
            exoPlayer.addListener(exoPlayerEventHandler)
            eventHelper.startObservingVolume()
            exoPlayer.addListener(eventHelper)
            exoPlayerAnalyticsListenerRegistry.addToPlayer(exoPlayer)

            // Applies the remembered mute or volume state to the new player.
            if (muted) mute() else setVolumeLevel(volumeLevel)
        }

        // While casting, the stream is not prepared on the local player.
        if (!castInteractor.isCasting()) {
            // When this is skipped, the player exists but has no media source.
            prepareStream(mediaItem, streamInfo, initialPlaybackPosition)
        }
    }

    override fun onDestroy(lifecycleEvent: LifecycleEvent.DestroyEvent) {
        aspectRatioLayout = null
        // aspectRatioLayout is cleared first, so video size and resize events that arrive later no
        // longer touch the view.
        releasePlayer()
    }

    fun addSubtitleLayoutListener(subtitleView: SubtitleView) {
        // Recomputes the text size only when the subtitle view's own width or height changed. It
        // uses the container's shorter side times the base fraction times the system caption
        // scale: a 1920x1080 container with scale 1.5 gives 1080 * 0.0533 * 1.5 ≈ 86.3 px. Nothing
        // is set while containerView is null.
        subtitleView.addOnLayoutChangeListener { view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            if ((view.width != oldRight - oldLeft) || (view.height != oldBottom - oldTop)) {
                val containerHeight =
                    containerView?.run { min(height, width) }
                containerHeight?.let {
                    subtitleView.setFixedTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        containerHeight * BASE_TEXT_SIZE_FRACTION * getCaptionScale(
                            view.context
                        )
                    )
                }
            }
        }
    }

    fun isVideoMuted(): Boolean {
        return muted
    }

    fun initiateSeek(seekRequest: SeekRequest) {
        Logger.log("seekInitiate: currentPlayheadMs in stream time: ${seekRequest.currentPlayheadMs} requestedPlayheadMs: ${seekRequest.requestedPlayheadMs}")

        // On the mediated path, the window-relative target is shifted to initial-PDT-relative time
        // before it goes to seekMediator. The cast position still records the unconverted request.
        // The direct path seeks to the requested stream position without any conversion.
        if (seekMediator.canSeek()) {
            seekInitiator = seekRequest.seekInitiator
            seekMediator.seek(toInitialPdtSeekRequest(seekRequest))
            updateCastSeekPosition(seekRequest.requestedPlayheadMs)
        } else {
            seekToStreamPosition(seekRequest.requestedPlayheadMs, seekRequest.seekInitiator)
        }
    }

    @Deprecated(
        "This method should be removed when legacy AdTech plugin is decommissioned",
        ReplaceWith("fun load()")
    )
    /**
     * With server-side ad insertion, this only stores the params and loadResolvedMedia finishes
     * the load. Otherwise it loads right away with no initial position.
     */
    fun loadWhenReady(
        mediaItem: MediaItem,
        playWhenReady: Boolean,
        release: Boolean
    ) {
        Logger.log(
            "loadWhenReady(mediaItem: $mediaItem, " +
                "playWhenReady: $playWhenReady, release: $release)"
        )

        if (PlanConfigProvider.serverSideAdInsertion) {
            // loading continues in loadResolvedMedia()
            setLoadParams(
                ExoWrapperLoadParams(
                    mediaItem = mediaItem,
                    playWhenReady = playWhenReady,
                    release = release
                )
            )
        } else {
            load(
                mediaItem = mediaItem,
                playWhenReady = playWhenReady,
                release = release,
                initialPlaybackPosition = null
            )
        }
    }

    @Deprecated("This method should be removed when legacy AdTech plugin is decommissioned")
    fun setLoadParams(exoWrapperLoadParams: ExoWrapperLoadParams) {
        Logger.log("setLoadParams: $exoWrapperLoadParams")
        this.loadParams = exoWrapperLoadParams
    }

    private fun isChannelStream(): Boolean {
        // Channel streams handle audio focus through audioFocus instead of ExoPlayer.
        return streamInfo?.streamMode is StreamMode.Channel
    }

    fun load(
        mediaItem: MediaItem,
        playWhenReady: Boolean = true,
        release: Boolean = true,
        initialPlaybackPosition: PlaybackPosition? = null
    ) {
        Logger.log(
            "load(mediaItem: $mediaItem, " +
                "playWhenReady: $playWhenReady, " +
                "release: $release, " +
                "initialPlaybackPosition: $initialPlaybackPosition)"
        )
        // The whole load is ignored while released on background. With release set, the old player
        // is torn down, so initializePlayer builds a fresh one. Without it, the existing player is
        // reused.
        if (!releasedOnBackground) {
            if (release) {
                releasePlayer()
            }
            // This check runs after the release, so when DI is gone the old player is already
            // released and no new one is created.
            if (DebugSettings.isKoinReleased()) {
                Logger.logWarning(
                    "ExoPlayerWrapper",
                    "DI has been released unexpectedly, will NOT play the content."
                )
                return
            }
            this.mediaItem = mediaItem
            val streamInfo = mediaItem.getStreamInfo(StreamInfo.Type.PRIMARY)

            updateStreamInfo(streamInfo)

            // Throws if the media item has no primary stream info. By then mediaItem, streamInfo
            // and the metadata getter (for type OTHER) have already been updated.
            initializePlayer(mediaItem, streamInfo!!, initialPlaybackPosition)
            setPlayWhenReady(playWhenReady)
        }
    }

    fun updateStreamInfo(value: StreamInfo?) {
        // The handler is chosen before the value is stored, and a null value maps to type OTHER.
        val mediaRepresentationType = value?.mediaRepresentationType ?: MediaRepresentationType.OTHER
        manifestMetadataGetter = metadataHandler.getHandler(mediaRepresentationType)
        streamInfo = value
    }

    /**
     * Returns true once the fallback stream has been handed to initializePlayer, which reuses the
     * current player. If no fallback exists, streamInfo is still overwritten with null before
     * false is returned.
     */
    fun reloadWithFallback(): Boolean {
        val currentMediaItem = mediaItem
        if (currentMediaItem != null) {
            updateStreamInfo(currentMediaItem.getStreamInfo(StreamInfo.Type.FALLBACK))
            val fallbackStreamInfo = streamInfo
            if (fallbackStreamInfo != null) {
                initializePlayer(currentMediaItem, fallbackStreamInfo)
                return true
            }
            Logger.logWarning(
                TAG,
                "Attempting to reload with fallback manifest when no fallback is available."
            )
        } else {
            Logger.logWarning(
                TAG,
                "Attempting to reload with fallback manifest when no media item is loaded."
            )
        }
        return false
    }

    /**
     * Stacks the views by index: video at 0, subtitles at 1 and the black shutter at 2 on top. The
     * aspect-ratio layout wraps its height and is centered. The shutter covers everything until
     * the first aspect-ratio callback hides it.
     */
    fun createContainerView(context: Context, surfaceType: SurfaceType): View {
        val surfaceView = createSurfaceView(context, surfaceType)
        val subtitleLayout = createSubtitleLayout(context)
        val shutterView = createShutterView(context)
        val aspectRatioLayout = createAspectRatioLayout(context, surfaceView, shutterView)
        val aspectRatioLayoutLp = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = Gravity.CENTER
        }
        val shutterLayoutLp = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        containerView = FrameLayout(context).apply {
            addView(aspectRatioLayout, 0, aspectRatioLayoutLp)
            addView(subtitleLayout, 1, shutterLayoutLp)
            addView(shutterView, 2, shutterLayoutLp)
        }
        return containerView!!
    }

    /**
     * The opaque black cover that createAspectRatioLayout's listener hides. It is kept out of
     * accessibility.
     */
    fun createShutterView(context: Context): View {
        return View(context).apply {
            id = R.id.shutter
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            setBackgroundColor(Color.BLACK)
            visibility = View.VISIBLE
            importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        }
    }

    fun createSubtitleLayout(context: Context): View {
        // The subtitle view gets height 0 with weight 0.9, and the spacer gets the remaining 0.1,
        // inside a column with weightSum 1. A 1000 px column gives 900 px for subtitles and 100 px
        // of empty space below them.
        val subtitleViewLp = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            0,
            0.9f
        )

        subtitleView = SubtitleView(context).apply {
            id = R.id.subtitle
            layoutParams = subtitleViewLp
            setStyle(closedCaptionsManagerWrapper.getCaptionStyle())
            // This default size holds only until the layout listener sets a fixed size from the
            // container dimensions.
            setUserDefaultTextSize()
            visibility = View.GONE
        }

        // The non-null assertion holds because subtitleView was assigned just above.
        addSubtitleLayoutListener(subtitleView!!)

        val subtitleOffsetViewLp = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
            0.95f
        )

        // Empty view below the subtitles that takes the remaining weight.
        val subtitleOffsetView = View(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                0,
                1f - 0.9f
            )
        }

        // Stacks subtitleView and subtitleOffsetView vertically.
        val horizontalLayout = LinearLayout(context).apply {
            // Weight 0.95 applies to this column inside the horizontal parent built below.
            layoutParams = subtitleOffsetViewLp
            orientation = LinearLayout.VERTICAL
            weightSum = 1f
            gravity = Gravity.CENTER_HORIZONTAL
            addView(subtitleView)
            addView(subtitleOffsetView)
        }

        val parentLayoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        return LinearLayout(context).apply {
            layoutParams = parentLayoutParams
            orientation = LinearLayout.HORIZONTAL
            weightSum = 1f
            gravity = Gravity.CENTER_HORIZONTAL
            addView(horizontalLayout)
        }
    }

    /**
     * Stores the layout that video size and resize mode events act on. Its listener hides the
     * shutter on every aspect-ratio callback, which first happens once a video size is known.
     */
    fun createAspectRatioLayout(context: Context, surfaceView: View, shutterView: View): View {
        val surfaceLayoutLp = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        aspectRatioLayout = AspectRatioFrameLayout(context).apply {
            id = R.id.aspectRatio
            addView(surfaceView, 0, surfaceLayoutLp)
            this.setAspectRatioListener { _, _, _ ->
                shutterView.visibility = View.GONE
            }
        }
        return aspectRatioLayout!!
    }

    /**
     * Produces a texture or a surface view and remembers it in surfaceView. initializePlayer later
     * calls the setter that matches its type.
     */
    fun createSurfaceView(context: Context, surfaceType: SurfaceType): View {
        val lp = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        return (
            if (surfaceType == SurfaceType.TEXTURE_VIEW) {
                ObservableTextureView(context, eventPublisher)
            } else {
                ObservableSurfaceView(context, eventPublisher)
            }
            ).apply {
            layoutParams = lp
        }.also {
            surfaceView = it
        }
    }

    /**
     * Stored so that unmute and newly created players restore this level.
     */
    fun setVolumeLevel(value: Float) {
        volumeLevel = value
        player?.volume = value
    }

    /**
     * Sets volume 0 but leaves volumeLevel alone, so unmute can bring the level back.
     */
    fun mute() {
        player?.volume = 0f
        muted = true
        updateAudioFocus()
    }

    fun unmute() {
        player?.volume = volumeLevel
        muted = false
        updateAudioFocus()
    }

    /**
     * Reports 0 while no container is set.
     */
    fun getContainerHeight(): Int {
        return containerView?.height ?: 0
    }

    /**
     * Replaces the container whose size drives text size, safe zone and resize decisions. The
     * video views are not touched.
     */
    fun setHeadlessContainer(headlessContainerView: ViewGroup) {
        containerView = headlessContainerView
    }

    fun getContainerWidth(): Int {
        return containerView?.width ?: 0
    }

    private fun updateCastSeekPosition(seekPosition: Long) {
        // Only a cast session records seek targets here, so local seeks never override the
        // receiver's reported position.
        if (castInteractor.isCasting()) {
            castPlaybackPositionMs = seekPosition
        }
    }

    private fun configureAudioFocus() {
        // For channel streams, ExoPlayer's own focus handling is turned off (the second argument
        // is false) and focus is requested through audioFocus. Other streams leave focus to
        // ExoPlayer.
        val requireAudioFocusRequest = isChannelStream()
        Logger.log("Audio focus, useCustomAudioFocusHandling $requireAudioFocusRequest")

        player?.apply {
            setAudioAttributes(audioAttributes, !requireAudioFocusRequest)
        }

        if (requireAudioFocusRequest) {
            audioFocus.requestFocus()
        }
    }

    fun prepare() {
        player?.prepare()
    }

    /**
     * Re-prepares the player and seeks 100 ms past the current position.
     */
    fun prepareAndNudge() {
        player?.run {
            prepare()
            seekTo(currentPosition + 100)
        }
    }

    fun updateAudioFocus() {
        // Channel streams give up focus when muted and request it again when unmuted. Other
        // streams switch ExoPlayer's focus handling off while muted.
        if (isChannelStream()) {
            if (muted) audioFocus.abandonFocus() else audioFocus.requestFocus()
        } else {
            player?.setAudioAttributes(audioAttributes, !muted)
        }
    }

    fun setReleasedOnBackground(isReleasedOnBackground: Boolean) {
        this.releasedOnBackground = isReleasedOnBackground
    }

    /**
     * Returns how far the window start lies after the initial PDT. It returns null when there is
     * no metadata, the PDT is null or negative, the tracker is unset, or the window start is null.
     * Example: initial PDT 1000 and window start 5000 give 4000.
     */
    fun getInitialPdtOffsetMs(): Long? {
        val currentManifestMetadata = getCurrentManifestMetadataOrNull()
            ?: return null
        val initialPdtMs = getInitialPdtMs(currentManifestMetadata)
        val windowStartMs = if (::playbackDurationProvider.isInitialized) {
            playbackDurationProvider.getWindowStartMs()
        } else {
            null
        }
        return if (initialPdtMs == null || initialPdtMs < 0 || windowStartMs == null) null
        else calculateInitialPdtOffsetMs(initialPdtMs, windowStartMs)
    }

    fun calculateInitialPdtOffsetMs(initialPdtMs: Long, windowStartPdtMs: Long): Long? {
        // A window start before the initial PDT yields null instead of a negative offset.
        return if (initialPdtMs <= windowStartPdtMs) windowStartPdtMs - initialPdtMs else null
    }

    fun getCurrentManifestMetadataOrNull(): PeriodMetadata? {
        // Null when there is no player or no manifest. Otherwise it returns the metadata for the
        // player's current period.
        return player?.let { exoPlayer ->
            exoPlayer.currentManifest?.let { manifest ->
                ManifestMetadata(manifest).metadataForPeriod(exoPlayer.currentPeriodIndex)
            }
        }
    }

    fun getCurrentPositionMs(): Long {
        // Prefers the PDT-relative position, then the raw player position, then 0 when no player
        // exists.
        return getInitialPdtRelativePositionMs() ?: player?.currentPosition ?: 0
    }

    /** The stream's duration in content time, or null while no player has a known duration. */
    fun getContentDurationMs(): Long? =
        player?.duration?.takeIf { it != C.TIME_UNSET }?.let(playerTimeConversionUtil::toContentTime)

    /**
     * While casting, a known cast position wins unless the caller asks to ignore it. Otherwise the
     * local player position (0 without a player) is converted to content time.
     */
    override fun getPlayerPositionInContentTimeMs(ignorePositionFromCast: Boolean): Long =
        if (castInteractor.isCasting() && !ignorePositionFromCast && castPlaybackPositionMs != CAST_POSITION_NOT_INITIALIZED
        ) {
            Logger.logVerbose("getPlayerPositionInContentTimeMs castPlaybackPosition: $castPlaybackPositionMs")
            castPlaybackPositionMs
        } else {
            val streamTimePositionMs = playerTimeConversionUtil.toContentTime(
                player?.currentPosition ?: 0
            )
            Logger.logVerbose(
                "getPlayerPositionInContentTimeMs exoPlayer position in content " +
                    "time: $streamTimePositionMs in stream time: ${player?.currentPosition}"
            )
            streamTimePositionMs
        }

    fun getManifestPositionMs(manifestMetadata: PeriodMetadata? = getCurrentManifestMetadataOrNull()): Long? {
        // HLS positions start from the PDT and other types from the live start. The period offset
        // is added to either, and null passes through unchanged. The default argument is read from
        // the player at call time.
        return if (streamInfo?.mediaRepresentationType == MediaRepresentationType.HLS) {
            getInitialPdtMs(manifestMetadata)?.plus(getPeriodOffsetMs())
        } else {
            getLiveStartMs(manifestMetadata)?.plus(getPeriodOffsetMs())
        }
    }

    fun handleVideoResizeModeChangeEvent(event: VideoResizeModeChangedEvent) {
        // Any mode other than fill falls back to fit. The mode actually applied is then remembered
        // for updateResizeMode.
        when (event.videoResizeMode) {
            VideoResizeMode.RESIZE_TO_FIT -> {
                aspectRatioLayout?.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
            }
            VideoResizeMode.RESIZE_TO_FILL -> {
                aspectRatioLayout?.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
            }
            else -> {
                aspectRatioLayout?.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
            }
        }
        resizeMode = aspectRatioLayout?.resizeMode
    }

    fun getPositionInWindowMs(): Long {
        val currentPdtMs = getCurrentManifestMetadataOrNull()?.let { getManifestPositionMs(it) }
        var windowStartMs: Long? = null
        // Returns the current manifest position minus the window start only when the start lies in
        // 1..current. Example: current 10000 and start 4000 give 6000. Every other case logs a
        // warning and returns the raw player position, or 0.
        if (currentPdtMs != null && currentPdtMs > 0) {
            windowStartMs = playbackDurationProvider.getWindowStartMs()
            if (windowStartMs != null && windowStartMs in 1..currentPdtMs) {
                return currentPdtMs - windowStartMs
            }
        }
        Logger.logWarning(
            TAG,
            "Invalid Live PDT value in getPositionInWindowTimeMs(). " +
                "WindowStartTime: $windowStartMs " +
                "Current: $currentPdtMs"
        )
        return player?.currentPosition ?: 0
    }

    fun getInitialPdtRelativePositionMs(): Long? {
        val currentManifestMetadata = getCurrentManifestMetadataOrNull() ?: return null
        val initialPdtMs = getInitialPdtMs(currentManifestMetadata)
        val currentPdtMs = getManifestPositionMs(currentManifestMetadata)
        // Example: initial PDT 2000 and current position 9500 give 7500. A missing value, or an
        // initial PDT after the current position, logs a warning and gives null.
        return if (currentPdtMs != null && initialPdtMs != null && initialPdtMs <= currentPdtMs) {
            currentPdtMs - initialPdtMs
        } else {
            Logger.logWarning(
                TAG,
                "Invalid Live PDT value. Initial: $initialPdtMs Current: $currentPdtMs"
            )
            null
        }
    }

    /**
     * Stops current player instance if it exists
     */
    fun stopPlayback() {
        // Stops the player without releasing it; the stopped use case is notified even when there
        // is no player.
        player?.stop()
        playbackStoppedUseCase.onPlaybackStopped()
    }

    /**
     * Releases the player and detaches the listeners registered on it.
     */
    fun releasePlayer() {
        // Can run with no player: it logs a warning, still detaches the media session, and reports
        // the release. Listeners are removed before release, and player is set to null so the next
        // initializePlayer builds a new instance.
        player?.let { exoPlayerAnalyticsListenerRegistry.removeFromPlayer(it) }
            ?: Logger.logWarning(
                TAG,
                "Player instance is null, releasePlayer() API call couldn't perform safely"
            )
        mediaSessionWrapper.detach()
        player?.removeListener(exoPlayerEventHandler)
        player?.removeListener(this)
        eventHelper.release()
        player?.removeListener(eventHelper)
        player?.run {
            release()
        }
        player = null
        playbackStoppedUseCase.onPlaybackReleased()
    }

    fun getLiveEdgePositionMs(): Long {
        return if (castInteractor.isCasting()) {
            // While casting, the live edge is the reported cast duration, which includes the ad
            // durations.
            castDurationMs
        } else {
            // Requires initializePlayer to have run, because playbackDurationProvider is lateinit.
            // A stream with no live edge ends at its duration.
            playbackDurationProvider.getLiveEdgeMs() ?: playbackDurationProvider.getStreamDuration()
        }
    }

    fun seekToStreamPosition(positionMs: Long, seekInitiator: SeekInitiator) {
        // The handler is told about the seek, with current playhead data, before the player seeks.
        // positionMs is raw stream time and is not converted.
        exoPlayerEventHandler.onSeekRequested(positionMs, sessionConfig.getPlayheadData(), seekInitiator)
        Logger.log("seekTo stream time: $positionMs")
        player?.seekTo(positionMs)
    }

    fun handleTimelineUpdatedEvent(timelineUpdatedEvent: TimelineUpdatedEvent) {
        // Does nothing without a player. Otherwise it passes the manifest's live start PDT to the
        // updater for the current stream type and records the window start.
        player?.run {
            val currentMediaManifest = currentManifest?.let { manifest ->
                ManifestMetadata(manifest)
            }

            metadataFactory.getUpdater(streamInfo?.mediaRepresentationType ?: MediaRepresentationType.OTHER)
                ?.apply {
                    setLiveStartPdtMs(currentMediaManifest?.getLiveStartPdtMs())
                }

            lastWindowStartMs = currentMediaManifest?.getWindowStartMs()
        }
    }

    /**
     * Updates aspect ratio container layout aspect ratio from a video size event.
     */
    fun handleVideoSizeChangeEvent(event: VideoRendererEvent) {
        if (event is VideoRendererEvent.VideoSize) {
            val videoWidth = event.width
            val videoHeight = event.height
            // The ratio is width divided by height: 1920x1080 gives about 1.778.
            aspectRatioLayout?.setAspectRatio(videoWidth.toFloat() / videoHeight)
            updateResizeMode(videoWidth, videoHeight)
        }
    }

    /**
     * Change resize mode according to its aspect ratio and the video one
     * @param videoWidth
     * @param videoHeight
     */
    fun updateResizeMode(videoWidth: Int, videoHeight: Int) {
        // Acts only when fill was chosen. If the container and the video have different
        // orientations, it falls back to fit; otherwise it keeps zoom. Example: a 1080x1920
        // container with a 1920x1080 video compares false with true and picks fit. The stored
        // resizeMode stays ZOOM, so a later matching video can return to zoom.
        if (resizeMode == AspectRatioFrameLayout.RESIZE_MODE_ZOOM) {
            containerView?.apply {
                if ((width > height) != (videoWidth > videoHeight)) {
                    aspectRatioLayout?.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                } else {
                    aspectRatioLayout?.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                }
            }
        }
    }

    /**
     * Program date time (PDT) of the given period, read through the current manifest metadata getter.
     */
    fun getInitialPdtMs(manifestMetadata: PeriodMetadata?): Long? {
        // Null while no player exists or no getter matched the stream type.
        return if (player == null) {
            null
        } else {
            manifestMetadataGetter?.getPdtMs(manifestMetadata)
        }
    }

    fun getLiveStartMs(manifestMetadata: PeriodMetadata?): Long? {
        // Same rules as getInitialPdtMs, but reads the start time through the getter.
        return if (player == null) {
            null
        } else {
            manifestMetadataGetter?.getStartMs(manifestMetadata)
        }
    }

    /**
     * Seeks to the given playback position.
     *
     * @param position The offset, from the 'start' of the playable period. May be VOD or Live
     */
    fun seekToPlaybackPosition(
        position: PlaybackPosition,
        seekInitiator: SeekInitiator = SeekInitiator.APP
    ) {
        Logger.log("seekToPlaybackPosition: $position")
        // A pending initiator from initiateSeek overrides the argument and is cleared afterwards.
        // A live-edge request seeks to getLiveEdgePositionMs; any other position is first
        // converted to stream time.
        if (position is PlaybackPosition.LiveEdgePosition) {
            seekToStreamPosition(getLiveEdgePositionMs(), seekInitiator = this.seekInitiator ?: seekInitiator)
        } else {
            val streamTimePositionMs =
                playerTimeConversionUtil.toStreamTime(position, streamInfo = streamInfo)
            seekToStreamPosition(streamTimePositionMs, seekInitiator = this.seekInitiator ?: seekInitiator)
        }
        this.seekInitiator = null
    }

    fun getPeriodOffsetMs(): Long {
        // 0 when there is no player or its timeline is empty. Otherwise it is the base time that
        // timelineDataProvider derives from the current period, item and position.
        return if (player == null || player!!.currentTimeline.isEmpty) 0
        else timelineDataProvider
            .baseTimeline(
                player!!.currentTimeline,
                player!!.currentPeriodIndex,
                player!!.currentMediaItemIndex,
                player!!.currentPosition
            )
            .baseTimeMs
    }

    fun getCaptionScale(context: Context): Float {
        // Uses the system caption font scale only when captioning is enabled; otherwise 1.
        val captioningManager = context.getSystemService(Context.CAPTIONING_SERVICE)
            as? CaptioningManager
        return captioningManager?.takeIf { it.isEnabled }?.fontScale ?: 1f
    }

    fun prepareStream(
        mediaItem: MediaItem,
        streamInfo: StreamInfo,
        initialPlaybackPosition: PlaybackPosition?
    ) {
        // The media source comes from the global container, keyed by this stream. The media
        // session is attached before the source is set, and the player is then prepared. The
        // argument's initial position takes precedence over the one in the media metadata. A
        // live-edge position causes no seek and leaves the player at its default start.
        val mediaSourceParameters = parametersOf(streamInfo)
        val mediaSource = DebugSettings.koin.get<MediaSource> { mediaSourceParameters }
        exoPlayerEventHandler.loadStream(streamInfo)
        player?.let { mediaSessionWrapper.attach(it, mediaItem, streamInfo, seekMediator) }
        player?.setMediaSource(mediaSource)
        player?.prepare()

        (initialPlaybackPosition ?: mediaItem.metadata.initialPlaybackPosition).let { playbackPosition ->
            if (playbackPosition !is PlaybackPosition.LiveEdgePosition) {
                seekToPlaybackPosition(playbackPosition, SeekInitiator.APP)
            }
        }
    }

    fun applySafeZone(safeZoneConfig: SafeZoneConfig) {
        if (subtitleView != null) {
            // Requires LinearLayout params, which createSubtitleLayout assigns. It does nothing
            // unless both the subtitle view and the container exist.
            val layoutParams = (subtitleView!!.layoutParams as LinearLayout.LayoutParams)
            if (containerView != null) {
                val height: Int = containerView!!.height
                // The bottom margin is a percentage of container height: 10% of 1080 px gives 108
                // px.
                val bottomMarginInPixels = safeZoneConfig.getBottomMarginInPercentage() / 100f * height
                layoutParams.bottomMargin = bottomMarginInPixels.toInt()
                subtitleView?.layoutParams = layoutParams

                Logger.log(
                    "Safe Zone - bottomMarginPercentage: " +
                        "${safeZoneConfig.getBottomMarginInPercentage()}% - " +
                        "bottomMarginInPixels: $bottomMarginInPixels "
                )
            }
        }
    }

    /**
     * Returns null and does nothing until a config has been received.
     */
    fun applySafeZoneIfSet() = safeZoneConfig?.let {
        applySafeZone(it)
    }

    fun observeSafeZoneConfig() {
        // Must be called explicitly, and each call adds one more subscription. It does nothing
        // when no observable was given. Emissions are not moved to the main thread here.
        safeZoneConfigObservable?.subscribe { config ->
            safeZoneConfig = config
            applySafeZone(config)
        }?.addTo(compositeDisposable)
    }

    private fun handleCastEvents(event: CastEvent) {
        when (event) {
            is CastEvent.CastPlaybackPositionUpdated -> {
                Logger.logVerbose(
                    "CastPlaybackPositionUpdated pos: ${event.positionMs} duration: ${event.durationMs}" +
                        " total ad duration: $totalAdDurationMs"
                )
                // The cast duration includes the ad total from the latest Playing event. A
                // position of 0 or less resets to the unknown sentinel.
                castDurationMs = event.durationMs + totalAdDurationMs
                castPlaybackPositionMs =
                    if (event.positionMs > 0) event.positionMs else CAST_POSITION_NOT_INITIALIZED
            }
            is CastEvent.CastPlaybackPlaying -> {
                // Totals the durations of every ad break, starting from 0.
                totalAdDurationMs = event.adBreaks.fold(0L) { totalDuration: Long, adBreak: CastAdBreak ->
                    totalDuration + adBreak.duration
                }
            }
            else -> {
                Logger.log("handleCastEvents: Cast event $event")
            }
        }
    }

    /**
     * Copies the request, changing only the requested playhead to initial-PDT-relative time.
     */
    fun toInitialPdtSeekRequest(seekRequest: SeekRequest): SeekRequest =
        seekRequest.copy(
            requestedPlayheadMs = windowToInitialPdtMs(seekRequest.requestedPlayheadMs)
        )

    fun windowToInitialPdtMs(windowRelativePositionMs: Long): Long {
        val initialPdtRelativePositionMs: Long =
            getInitialPdtOffsetMs()?.let { it + windowRelativePositionMs }
                ?: windowRelativePositionMs
        Logger.log("windowRelativePositionToInitialPdtRelativePositionMs windowRelativePositionMs=$windowRelativePositionMs initialPdtRelativePositionMs=$initialPdtRelativePositionMs")
        return initialPdtRelativePositionMs
    }

    fun convertInitialPdtToWindowPosition(initialPdtRelativePositionMs: Long): Long {
        val windowRelativePositionMs: Long =
            getInitialPdtOffsetMs()?.let { initialPdtRelativePositionMs - it }
                ?: initialPdtRelativePositionMs
        Logger.log("initialPdtRelativePositionToWindowRelativePosition initialPdtRelativePositionMs=$initialPdtRelativePositionMs windowRelativePositionMs=$windowRelativePositionMs")
        return windowRelativePositionMs
    }

    /**
     * Arguments stored by the deferred load path for loadResolvedMedia to use.
     */
    data class ExoWrapperLoadParams(val mediaItem: MediaItem, val playWhenReady: Boolean, val release: Boolean)
}

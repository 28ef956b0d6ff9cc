package com.veltavo.player.tracks

import com.veltavo.player.cast.data.CastTrack
import com.veltavo.player.cast.events.CastEvent
import com.veltavo.player.cast.interactor.CastInteractor
import com.veltavo.player.common.events.EventConsumer
import com.veltavo.player.common.events.PlaybackStateEvent
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.common.models.getStreamInfo
import com.veltavo.player.exoplayer.ExoPlayerTrackReporterContract
import com.veltavo.player.exoplayer.ExoPlayerTrackReporterContract.TrackState
import com.veltavo.player.pref.PlayerUserPreferenceManager
import com.veltavo.player.utils.log.Logger
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject

/**
 * The base class of the track manager responsible for managing all the tracking logic
 */
internal abstract class BaseTrackManager(

    val trackType: Track.TrackKind,

    val exoTrackReporter: ExoPlayerTrackReporterContract,

    private val castInteractor: CastInteractor,

    val trackSelector: TrackSelector,

    private val trackSelectorWrapper: ExoPlayerTrackSelector,

    private val eventConsumer: EventConsumer,

    open val preferenceManager: PlayerUserPreferenceManager

) : PlaybackMode {

    open var mode: PlaybackMode.PlaybackType = PlaybackMode.PlaybackType.LOCAL

    /**
     * This is the concrete subclass name, so each track type logs under its own tag.
     */
    private val logTag: String = javaClass.simpleName

    val disposables = CompositeDisposable()

    /**
     * Holds the player subscriptions while in local mode. It is cleared whenever cast mode starts.
     */
    val localDisposables = CompositeDisposable()

    private val castDisposables = CompositeDisposable()

    private var initialized = false

    private var currentPeriod: StreamInfoPeriod? = null

    private var lastTracksChangedEvent: TrackState? = null

    private var hlsManifestLabelsEnabled = false

    private var periods: List<StreamInfoPeriod>? = null

    private var currentStreamInfo: StreamInfo? = null

    /**
     * Replays the latest list to each new subscriber.
     */
    override val trackSubject: BehaviorSubject<List<Track>> = BehaviorSubject.create()

    override val stateSubject: BehaviorSubject<SelectedTrack> = BehaviorSubject.create()

    val isInitialized: Boolean
        get() = initialized

    private val hasPeriods: Boolean
        get() = periods != null

    override fun initialize(isHlsManifestLabelsEnabled: Boolean) {
        initialized = true
        Logger.d("TrackManager - Initializing $trackType track manager")
        hlsManifestLabelsEnabled = isHlsManifestLabelsEnabled

        // The starting mode follows the current cast state. Later session start and end events
        // switch it.
        if (castInteractor.isCasting()) {
            startCastMode()
        } else {
            startLocalMode()
        }

        // Empty lists are published but never trigger a selection.
        trackSubject
            .filter { it.isNotEmpty() }
            .subscribe(::onTracksAvailable)
            .addTo(disposables)

        castInteractor.observeCastEvents()
            .filter { it is CastEvent.CastSessionStarted }
            .subscribe { startCastMode() }
            .addTo(disposables)

        castInteractor.observeCastEvents()
            .filter { it is CastEvent.CastSessionTerminated }
            .subscribe { startLocalMode() }
            .addTo(disposables)

        eventConsumer.playbackStateEventsObservable.subscribe { event ->
            when (event) {
                is PlaybackStateEvent.PlayableLoadedEvent -> event.playable().let { playable ->
                    setStreamInfo(playable.getStreamInfo(StreamInfo.Type.PRIMARY))
                }
                is PlaybackStateEvent.StreamLoadedEvent -> {
                    // Only a fallback stream re-runs track processing with the last player event.
                    // The primary stream info is stored and waits for the next player event.
                    if (event.playable().type == StreamInfo.Type.FALLBACK) {
                        setStreamInfo(event.playable())
                        updateTracks()
                    }
                }
                else -> {
                    // ignore other events
                }
            }
        }.addTo(disposables)
    }

    open fun release() {
        Logger.d("TrackManager - Releasing $trackType track manager")
        initialized = false
        periods = null
        currentPeriod = null
        // clear() disposes the subscriptions but leaves the containers usable, so a later
        // initialize can subscribe again.
        disposables.clear()
        localDisposables.clear()
        castDisposables.clear()
    }

    fun onError(error: Throwable) {
        Logger.e(logTag, error)
    }

    open fun startCastMode() {
        // Player track events are unsubscribed first so they cannot publish while casting.
        localDisposables.clear()

        mode = PlaybackMode.PlaybackType.CAST

        observeCastTracks().subscribe(
            ::onCastTracksUpdated,
            ::onError
        ).addTo(castDisposables)

        observeCastTrack().subscribe(::onCastSelectedTrackUpdated, ::onError)
            .addTo(castDisposables)

        Logger.d("TrackManager -  $trackType mode changed to CAST - subscriptions: " +
            castDisposables.size())
    }

    open fun startLocalMode() {
        // Cast subscriptions are dropped before player events are observed again.
        castDisposables.clear()

        mode = PlaybackMode.PlaybackType.LOCAL

        exoTrackReporter.getTrackStateObservable()
            .subscribe(::onExoTracksChanged, ::onError)
            .addTo(localDisposables)

        Logger.d("TrackManager -  $trackType mode changed to LOCAL - subscriptions: " +
            localDisposables.size())
    }

    private fun onExoTracksChanged(event: TrackState) {
        lastTracksChangedEvent = event
        updateTracks()
    }

    fun onCastSelectedTrackUpdated(track: CastTrack) {
        val selectedTrack = Track.fromCastTrack(track, trackType)
        val enabled = track != CastTrack.NONE
        Logger.d("TrackManager - Cast selected track $trackType updated: $selectedTrack - enabled $enabled")

        stateSubject.publishSelection(selectedTrack, false)
    }

    private fun onCastTracksUpdated(tracks: List<CastTrack>) {
        // Cast tracks that Track.fromCastTrack cannot convert are dropped.
        val playerTracks = tracks.mapNotNull { Track.fromCastTrack(it, trackType) }
        Logger.d("TrackManager - Cast $trackType tracks updated: $playerTracks")
        trackSubject.onNext(playerTracks)
    }

    private fun onTracksAvailable(tracks: List<Track>) {
        Logger.d("TrackManager - New $trackType tracks are available: $tracks")
        val bestTrack = if (shouldSelectBestTrack) {
            buildSelectionRequest(tracks).let(trackSelector::select)
        } else null
        Logger.d("TrackManager - Selecting best matching $trackType track: $bestTrack")
        // A null id is passed when best-track selection is off or no track matched.
        selectTrack(bestTrack?.id, false)
    }

    private fun setStreamInfo(streamInfo: StreamInfo?) {
        // A null stream info or null period list leaves periods null and hasPeriods false. An
        // empty period list still counts as having periods.
        periods = streamInfo?.periods?.map { streamPeriod ->
            toStreamPeriod(streamPeriod)
        }
        currentStreamInfo = streamInfo
        preferenceManager.setPeriodsAvailable(hasPeriods)
    }

    /**
     * Reset events clear the period. Live content uses a period only when the stream lists exactly
     * one; zero or several log a warning and give null. VOD picks the first period whose [start,
     * end) range holds the position, so with 0..60000 and 60000..120000 a position of 60000 falls
     * in the second.
     */
    private fun findActivePeriod(event: TrackState): StreamInfoPeriod? = when {
        event.tracks.isEmpty -> null
        currentStreamInfo?.streamMode?.isLiveContent() == true -> {
            if (periods?.size == 1) {
                periods?.first()
            } else {
                Logger.w(logTag, "TrackManager - StreamInfoPeriods for live content is: ${periods?.size}")
                null
            }
        }
        else -> periods?.firstOrNull { (it.startPositionMs until it.endPositionMs)
            .contains(event.playbackTimeMs) }
    }

    /**
     * Checks whether a track reported by the player matches a track from the stream info
     */
    fun tracksMatch(manifestTrack: Track, streamInfoTrack: Track): Boolean =
        manifestTrack.isSameTrack(streamInfoTrack) || isSimilarTrack(manifestTrack, streamInfoTrack)

    private fun updateTracks() {
        // Nothing happens until the player has reported tracks at least once; later calls reuse
        // that last event.
        val event = lastTracksChangedEvent ?: return
        currentPeriod = findActivePeriod(event)

        // Without an active period this saves a null default track.
        preferenceManager.savePreferredTrack(selected = currentPeriod?.defaultTrack, type = trackType)

        // An active period with a track set replaces this list with its own matching tracks, in
        // the period's order, with audio role flags taken from the matching player track. A null
        // track set, or no active period, publishes the player tracks unchanged.
        val tracks = trackSelectorWrapper.getTracks(
            type = trackType,
            tracks = event.tracks,
            useManifestLabels = isHlsManifestLabelsEnabled()
        )

        // Period tracks without a matching player track are dropped
        val adjustedTracks = currentPeriod?.let { period ->
            period.tracks?.mapNotNull { streamPeriodTrack ->
                tracks.firstOrNull { tracksMatch(it, streamPeriodTrack) }
                    ?.let { adjustedTrack ->
                        (streamPeriodTrack as? Track.AudioTrack)?.copy(
                            roleFlags = (adjustedTrack as? Track.AudioTrack)?.roleFlags
                        ) ?: streamPeriodTrack
                    }
            }
        } ?: tracks.toList()
        Logger.d("TrackManager - ExoPlayer $trackType tracks updated: $adjustedTracks")
        // Subjects deliver synchronously, so a non-empty list runs onTracksAvailable and its
        // best-track selection before the default-track step below.
        trackSubject.onNext(adjustedTracks)

        // Without periods the player's default track is applied directly as well. With periods,
        // selection relies only on onTracksAvailable.
        if (!hasPeriods) {
            val bestTrack = trackSelectorWrapper.getFirstTrack(
                type = trackType,
                tracks = event.tracks,
                useManifestLabels = isHlsManifestLabelsEnabled()
            )

            Logger.d("TrackManager - ExoPlayer selected track $trackType updated: $bestTrack")
            applyTrack(bestTrack)
        }
    }

    // region Open API

    /**
     * Builds a track based on the manager implementation
     *
     * @param language language code
     * @param label label of the track
     * @param hasAccessibilityFeatures true if the track is an accessibility track, else false
     * @param additionalProperties additional properties of the track
     * @return the created [Track]
     */
    @Suppress("LongParameterList")
    abstract fun createTrack(
        language: String,
        label: String,
        hasAccessibilityFeatures: Boolean,
        additionalProperties: Map<String, String>
    ): Track

    /**
     * Converts the [StreamInfo.Period] to a [StreamInfoPeriod] base on the manager
     * implementation
     *
     * @param streamInfoPeriod the period to convert
     * @return [StreamInfoPeriod] the converted period
     */
    abstract fun toStreamPeriod(streamInfoPeriod: StreamInfo.Period): StreamInfoPeriod

    /**
     * Applies the track selection based on the manager implementation
     *
     * track the selected track to be applied
     */
    abstract fun applyTrack(track: Track?)

    /**
     * Additional properties used when building the preferred track
     */
    abstract val trackProperties: Map<String, String>

    /**
     * The languages preferred by the user
     */
    abstract val preferredLanguages: List<String>

    /**
     * True if accessibility tracks should be prioritized
     */
    abstract val isAccessibilityRequested: Boolean

    /**
     * True if a best matching track should be selected when new tracks are available
     */
    abstract val shouldSelectBestTrack: Boolean

    /**
     * Observes the selected track while casting
     */
    abstract fun observeCastTrack(): Observable<CastTrack>

    /**
     * Observes the available tracks while casting
     */
    abstract fun observeCastTracks(): Observable<List<CastTrack>>

    /**
     * Builds the selection strategy based on the weather the [StreamInfo] is available
     * @param availableTracks the list of available [Track]s to select from
     * @return [TrackSelector.Request] the selection strategy
     */
    fun buildSelectionRequest(availableTracks: List<Track>): TrackSelector.Request {
        val selectedLanguages = preferredLanguages
        val isAccessibility = isAccessibilityRequested

        // With periods, only the last preferred language builds a saved-preference track, and an
        // empty list gives a null preference. Without periods, all languages go to the request in
        // order.
        return if (hasPeriods) {
            val preferredTrack = selectedLanguages.lastOrNull()?.let {
                createTrack(it, "Saved User Preference", isAccessibility,
                    trackProperties)
            }
            TrackSelector.Request.Saved(
                type = trackType,
                available = availableTracks,
                preferred = preferredTrack
            )
        } else {
            TrackSelector.Request.Preferred(
                type = trackType,
                available = availableTracks,
                preferredLangs = selectedLanguages,
                prioritizeAccessibility = isAccessibility
            )
        }
    }

    /**
     * Builds the additional properties map for the track
     * @receiver the track to build the properties for
     * @return a map of the additional properties
     */
    fun StreamInfo.Period.Track.buildTrackProperties(): Map<String, String> {
        // Only this one key is renamed. If the map also holds the target key, mapKeys keeps the
        // entry that comes later.
        return this.additionalProperties.mapKeys { (key, _) ->
            if (key == "PIR_ADDITIONAL_PROPERTIES_TRACK_TAG_KEY") {
                "urn:wbd:supplemental-property:multiview:track-tag"
            } else {
                key
            }
        }
    }

    open fun isHlsManifestLabelsEnabled(): Boolean = hlsManifestLabelsEnabled

    override fun applyHlsLabels(useHlsManifestLabels: Boolean) {
        hlsManifestLabelsEnabled = useHlsManifestLabels
    }

    // endregion

    /**
     * A helper class for keeping the structure of what was
     * in [StreamInfo.Period]
     */
    internal data class StreamInfoPeriod(
        val startPositionMs: Long,
        val endPositionMs: Long,
        val defaultTrack: Track?,
        val tracks: Set<Track>?
    )
}

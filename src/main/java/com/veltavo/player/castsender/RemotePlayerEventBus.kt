/*
 * Turns the cast interactor's state, event, track, skip and up-next streams into the remote-player
 * events that player code subscribes to. The init block opens two long-lived subscriptions: cast
 * state mapped to SessionStateEvent, and cast events observed on the main thread and mapped to
 * CastRemotePlayerEvent. A playback session start opens a second group of subscriptions in
 * castTrackEventDisposable, and session termination clears that group. The isBuffering, durationMs
 * and lastReportedPositionMs fields carry state between event branches. contentMetadata must be
 * set through updateContentMetadata before a playback session starts for it to travel with that
 * start event.
 */
package com.veltavo.player.castsender

import com.veltavo.player.cast.CastAvailableAudioTracksChangeEvent
import com.veltavo.player.cast.CastAvailableTextTracksChangeEvent
import com.veltavo.player.cast.CastEventConsumer
import com.veltavo.player.cast.CastRemotePlayerEvent
import com.veltavo.player.cast.CastRemotePlayerEvent.CastRemotePlaybackSessionStart
import com.veltavo.player.cast.CastRemotePlayerEvent.CastRemoteSessionStarted
import com.veltavo.player.cast.CastRemotePlayerEvent.CastRemoteSessionTerminated
import com.veltavo.player.cast.CastSelectedAudioTrackChangeEvent
import com.veltavo.player.cast.CastSelectedTextTrackChangeEvent
import com.veltavo.player.cast.CastSkipEvent
import com.veltavo.player.cast.CastUpNextEvent
import com.veltavo.player.cast.SessionStateEvent
import com.veltavo.player.cast.events.CastEvent.CastIdleFinished
import com.veltavo.player.cast.events.CastEvent.CastPlaybackBuffering
import com.veltavo.player.cast.events.CastEvent.CastPlaybackCompleted
import com.veltavo.player.cast.events.CastEvent.CastPlaybackLoading
import com.veltavo.player.cast.events.CastEvent.CastPlaybackPaused
import com.veltavo.player.cast.events.CastEvent.CastPlaybackPlaying
import com.veltavo.player.cast.events.CastEvent.CastPlaybackPositionUpdated
import com.veltavo.player.cast.events.CastEvent.CastPlaybackSessionStart
import com.veltavo.player.cast.events.CastEvent.CastReceiverError
import com.veltavo.player.cast.events.CastEvent.CastSessionStarted
import com.veltavo.player.cast.events.CastEvent.CastSessionTerminated
import com.veltavo.player.cast.interactor.CastInteractor
import com.veltavo.player.common.models.ContentMetadata
import com.veltavo.player.tracks.Track
import com.veltavo.player.utils.log.Logger
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject

/**
 * Acts as the CastEventConsumer. Each outward stream is a hidden BehaviorSubject, so a subscriber
 * that joins late first receives the latest value and then later ones.
 */
class RemotePlayerEventBus(
    private val castInteractor: CastInteractor
) : CastEventConsumer {
    /**
     * A composite disposable that maintains all of the casting-related disposables for the observables
     * that are exposed here.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * Kept apart from compositeDisposable so track, skip and up-next subscriptions can be cleared per playback
     * session without ending the cast event subscription.
     */
    private val castTrackEventDisposable = CompositeDisposable()
    /**
     * Stays null until updateContentMetadata is called. It is read only when a playback session
     * start is emitted, so later updates do not change an event already sent.
     */
    private var contentMetadata: ContentMetadata? = null
    private val noOp = { }
    /**
     * The default value gives a new subscriber NoDevicesAvailable at once, before the interactor
     * has reported any state.
     */
    private val sessionStatePublisher = BehaviorSubject.createDefault<SessionStateEvent>(
        SessionStateEvent.NoDevicesAvailable()
    )
    /**
     * hide() exposes the subject only as an Observable, so consumers cannot push values into it.
     */
    override val sessionStateObservable: Observable<SessionStateEvent> = sessionStatePublisher.hide()
    /**
     * Has no default. A subscriber that joins after, say, CastRemotePaused first receives
     * CastRemotePaused, not the whole event history.
     */
    private val castRemotePlayerEventSubject = BehaviorSubject.create<CastRemotePlayerEvent>()
    override val castRemotePlayerEventObservable: Observable<CastRemotePlayerEvent> = castRemotePlayerEventSubject.hide()
    private val castAvailableAudioTracksSubject = BehaviorSubject.create<CastAvailableAudioTracksChangeEvent>()
    override val castAvailableAudioTracksObservable: Observable<CastAvailableAudioTracksChangeEvent> =
        castAvailableAudioTracksSubject.hide()
    private val castAvailableTextTracksSubject = BehaviorSubject.create<CastAvailableTextTracksChangeEvent>()
    override val castAvailableTextTracksObservable: Observable<CastAvailableTextTracksChangeEvent> =
        castAvailableTextTracksSubject.hide()
    private val castSelectedTextTrackChangeSubject = BehaviorSubject.create<CastSelectedTextTrackChangeEvent>()
    override val castSelectedTextTrackObservable: Observable<CastSelectedTextTrackChangeEvent> =
        castSelectedTextTrackChangeSubject.hide()
    /**
     * Clearing castTrackEventDisposable stops feeding these subjects but does not reset them, so
     * the last skip or up-next value from an earlier session is still replayed.
     */
    private val castSkipEventSubject = BehaviorSubject.create<CastSkipEvent>()
    private val castSkipEventObservable = castSkipEventSubject.hide()
    private val castUpNextSubject = BehaviorSubject.create<CastUpNextEvent>()
    private val castUpNextEventObservable = castUpNextSubject.hide()
    private val castCancelUpNextSubject = BehaviorSubject.create<Unit>()
    private val castCancelUpNextEventObservable = castCancelUpNextSubject.hide()
    private val castSelectedAudioTrackChangeSubject = BehaviorSubject.create<CastSelectedAudioTrackChangeEvent>()
    override val castSelectedAudioTrackObservable: Observable<CastSelectedAudioTrackChangeEvent> =
        castSelectedAudioTrackChangeSubject.hide()

    /**
     * Holds the raw position from the latest update, including zero or negative values that the
     * progress event replaces with -1. Code in the module can read it, but only this class writes
     * it.
     */
    internal var lastReportedPositionMs: Long = 0L
        private set
    /**
     * The last positive duration that was emitted. It is reset to 0 when a session terminates, so
     * the next session emits its duration even when the value is the same.
     */
    private var durationMs: Long = 0L
    /**
     * Set by buffering and loading events and cleared by paused and playing events. A sequence of
     * buffering then playing produces BufferingStart, then BufferingEnd, then Playing.
     */
    private var isBuffering: Boolean = false


    init {
        // Repeated identical cast states are dropped before mapping. The subject also receives the
        // source's completion or error, and destroy ends the subscription.
        castInteractor.observeCastState()
            .distinctUntilChanged()
            .map { state -> state.toSessionStateEvent() }
            .subscribe(
                { sessionStatePublisher.onNext(it) },
                { sessionStatePublisher.onError(it) },
                { sessionStatePublisher.onComplete() }
            )
            .addTo(compositeDisposable)

        // The when branches run on the main thread, so the state fields they change are only
        // touched there. The state subscription above has no observeOn.
        castInteractor
            .observeCastEvents()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { event ->
                when (event) {
                    is CastSessionStarted -> {
                        castRemotePlayerEventSubject.onNext(
                            CastRemoteSessionStarted(event.deviceName)
                        )
                    }

                    is CastPlaybackSessionStart -> {
                        // These subscriptions are added, not replaced. Only session termination or
                        // destroy clears them, and a second start with no termination in between
                        // adds another set.
                        observeCastTrackEvents()
                        castRemotePlayerEventSubject.onNext(
                            CastRemotePlaybackSessionStart(event.deviceName, contentMetadata)
                        )

                        observeCastSkipEvent()
                        observeCastUpNextEvent()
                    }

                    is CastSessionTerminated -> {
                        // Only the track, skip and up-next subscriptions are dropped here. The main event
                        // subscription in compositeDisposable stays alive for the next session.
                        clearCastTrackEvents()
                        // Resetting the duration forces the next session's first positive duration
                        // to be emitted, as the check in the position branch requires.
                        durationMs = 0L
                        castRemotePlayerEventSubject.onNext(
                            CastRemoteSessionTerminated(event.lastCastPositionMs)
                        )
                    }

                    is CastPlaybackPaused -> {
                        // Buffering end is emitted before the paused event, so listeners close the
                        // buffering state before they see the new playback state.
                        if (isBuffering) {
                            isBuffering = false
                            castRemotePlayerEventSubject.onNext(
                                CastRemotePlayerEvent.CastRemoteBufferingEnd
                            )
                        }

                        castRemotePlayerEventSubject.onNext(
                            CastRemotePlayerEvent.CastRemotePaused
                        )
                    }

                    is CastPlaybackPlaying -> {
                        if (isBuffering) {
                            isBuffering = false
                            castRemotePlayerEventSubject.onNext(
                                CastRemotePlayerEvent.CastRemoteBufferingEnd
                            )
                        }

                        castRemotePlayerEventSubject.onNext(
                            CastRemotePlayerEvent.CastRemotePlaying
                        )
                    }

                    is CastPlaybackBuffering -> {
                        // BufferingStart is emitted on every buffering event, even while already
                        // buffering. The flag only makes sure a single BufferingEnd follows.
                        castRemotePlayerEventSubject.onNext(
                            CastRemotePlayerEvent.CastRemoteBufferingStart
                        )

                        isBuffering = true
                    }

                    is CastPlaybackLoading -> {
                        // TODO should we clear skip/up next data/show here too?
                        castRemotePlayerEventSubject.onNext(CastRemotePlayerEvent.CastRemoteBufferingStart)

                        isBuffering = true
                    }

                    is CastPlaybackPositionUpdated -> {
                        // The raw value is stored before the mapping below changes it.
                        lastReportedPositionMs = event.positionMs
                        // A non-positive position becomes -1, for example 0 gives -1 and 5000
                        // gives 5000. The same value is used for both position and buffered
                        // position.
                        val position = if (event.positionMs > 0) event.positionMs else -1L
                        castRemotePlayerEventSubject.onNext(
                            CastRemotePlayerEvent.CastRemotePlaybackProgress(
                                position = position,
                                bufferedPosition = position,
                                delayMs = 0
                            )
                        )

                        // Starting from 0, an event duration of 0 emits nothing. 600000 emits
                        // once, and a repeat of 600000 emits nothing again.
                        if (durationMs != event.durationMs && event.durationMs > 0) {
                            durationMs = event.durationMs

                            castRemotePlayerEventSubject.onNext(
                                CastRemotePlayerEvent.CastRemotePlaybackDuration(
                                    event.durationMs,
                                )
                            )
                        }
                    }

                    is CastPlaybackCompleted -> {
                        castRemotePlayerEventSubject.onNext(
                            CastRemotePlayerEvent.CastRemotePlaybackCompleted
                        )
                    }

                    is CastIdleFinished -> {
                        castRemotePlayerEventSubject.onNext(
                            CastRemotePlayerEvent.CastRemotePlayerIdle
                        )
                    }

                    is CastReceiverError -> {
                        castRemotePlayerEventSubject.onNext(
                            CastRemotePlayerEvent.CastRemotePlayerError
                        )
                    }
                    else -> noOp
                }
            }
            .addTo(compositeDisposable)
    }

    /**
     * clear() disposes the current subscriptions but leaves the container usable, so the next
     * playback session can add new ones to it.
     */
    private fun clearCastTrackEvents() {
        castTrackEventDisposable.clear()
    }

    /**
     * Wraps each skip value from the interactor in a CastSkipEvent on the skip subject.
     */
    private fun observeCastSkipEvent() {
        castInteractor.observeCastSkipData
            .subscribe { data ->
                castSkipEventSubject.onNext(CastSkipEvent(data))
            }.addTo(castTrackEventDisposable)
    }

    /**
     * Opens four subscriptions: available audio tracks, selected audio track, available caption
     * tracks and selected caption track. Each converts cast tracks with Track.fromCastTrack before
     * publishing them.
     */
    private fun observeCastTrackEvents() {
        castInteractor.observeAvailableAudioTracks
            .subscribe { castAudioTracks ->
                val availableAudioTracks = ArrayList<Track>()
                // A cast track whose conversion returns null is dropped. Three cast tracks with
                // one that cannot be converted give a list of two.
                castAudioTracks.forEach { castTrack ->
                    val track = Track.fromCastTrack(castTrack, Track.TrackKind.AUDIO)
                    if (track != null) {
                        availableAudioTracks.add(track)
                    }
                }
                Logger.debug("Available cast audio tracks: $availableAudioTracks")
                // TODO - see if we can somehow make this list more specific by adding 'is'
                castAvailableAudioTracksSubject.onNext(CastAvailableAudioTracksChangeEvent(availableAudioTracks))
            }
        .addTo(castTrackEventDisposable)

        // A null conversion result is published as the selected track, so listeners must handle an
        // event with no selected audio track.
        castInteractor.observeCurrentAudioTrack
            .subscribe { castAudioTrack ->
                val selectedAudioTrack =
                    Track.fromCastTrack(castAudioTrack, Track.TrackKind.AUDIO) as Track.AudioTrack?
                Logger.debug("Cast selected audio track: $selectedAudioTrack")
                castSelectedAudioTrackChangeSubject.onNext(CastSelectedAudioTrackChangeEvent(selectedAudioTrack))
            }.addTo(castTrackEventDisposable)

        // SUBTITLES
        castInteractor.observeAvailableCaptionTracks
            .subscribe { castTextTracks ->
                val availableCastTextTracks = ArrayList<Track>()
                // Uses the same filtering as the audio list: only tracks that convert to a
                // non-null caption track are published.
                castTextTracks.forEach { castTrack ->
                    val track = Track.fromCastTrack(castTrack, Track.TrackKind.CAPTION)
                    if (track != null) {
                        availableCastTextTracks.add(track)
                    }
                }
                Logger.debug("Available cast text tracks: $availableCastTextTracks")
                // TODO - see if we can somehow make this list more specific by adding 'is'
                castAvailableTextTracksSubject.onNext(CastAvailableTextTracksChangeEvent(availableCastTextTracks))
            }
        .addTo(castTrackEventDisposable)

        // As with audio, a null conversion reaches listeners as a text-track event with no
        // selection.
        castInteractor.observeSelectedCaptionTrack
            .subscribe { castTextTrack ->
                val selectedTextTrack =
                    Track.fromCastTrack(castTextTrack, Track.TrackKind.CAPTION) as Track.TextTrack?
                Logger.debug("Cast selected text track: $selectedTextTrack")
                castSelectedTextTrackChangeSubject.onNext(CastSelectedTextTrackChangeEvent(selectedTextTrack))
            }.addTo(castTrackEventDisposable)
    }

    /**
     * Both subscriptions belong to the per-session group, so they stop when the session
     * terminates.
     */
    private fun observeCastUpNextEvent() {
        castInteractor.observeCastUpNextData
            .subscribe { data ->
                castUpNextSubject.onNext(CastUpNextEvent(data))
            }.addTo(castTrackEventDisposable)

        // The cancel signal carries no data, so each emission is passed on as Unit.
        castInteractor.observeCastCancelUpNext
            .subscribe {
                castCancelUpNextSubject.onNext(Unit)
            }.addTo(castTrackEventDisposable)
    }

    /**
     * Both groups are cleared, not disposed, and the subjects are never completed. Existing
     * subscribers get no completion signal, and nothing here subscribes to the interactor again.
     */
    fun destroy() {
        castTrackEventDisposable.clear()
        compositeDisposable.clear()
    }

    /**
     * Affects only playback session start events emitted after this call.
     */
    internal fun updateContentMetadata(contentMetadata: ContentMetadata) {
        this.contentMetadata = contentMetadata
    }
}

/*
 * Turns stream period audio metadata into audio Track objects and sends audio track choices either
 * to the local ExoPlayer selector or to the cast session, based on the current playback mode.
 * BaseTrackManager holds the shared behaviour, and this class supplies audio preferences, track
 * construction and the cast observables. In local mode the chosen track is stored in
 * selectedTrack, and its selection is published to stateSubject only when the decoder observable
 * reports an audio track initialized event. In cast mode the selection is published at once. A
 * user selection is written to the preference manager and the track selector before it is applied.
 */
package com.veltavo.player.tracks.audio

import com.veltavo.player.cast.data.CastTrack
import com.veltavo.player.cast.interactor.CastInteractor
import com.veltavo.player.common.events.EventConsumer
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.exoplayer.ExoPlayerTrackReporterContract
import com.veltavo.player.pref.PlayerUserPreferenceManager
import com.veltavo.player.tracks.BaseTrackManager
import com.veltavo.player.tracks.ExoPlayerTrackSelector
import com.veltavo.player.tracks.PlaybackMode.PlaybackType
import com.veltavo.player.tracks.SelectedTrack
import com.veltavo.player.tracks.Track
import com.veltavo.player.tracks.publishSelection
import com.veltavo.player.tracks.TrackSelector
import com.veltavo.player.tracks.toAudioRole
import com.veltavo.player.tracks.toMetadata
import com.veltavo.player.utils.log.Logger
import io.reactivex.Observable
import io.reactivex.rxkotlin.addTo

internal class AudioTrackManager(
    exoTrackReporterContract: ExoPlayerTrackReporterContract,
    private val castInteractor: CastInteractor,
    private val exoPlayerTrackSelector: ExoPlayerTrackSelector,
    trackSelector: TrackSelector,
    eventConsumer: EventConsumer,
    private val playerUserPreferenceManager: PlayerUserPreferenceManager
) : BaseTrackManager(
    Track.TrackKind.AUDIO,
    exoTrackReporterContract,
    castInteractor,
    trackSelector,
    exoPlayerTrackSelector,
    eventConsumer,
    playerUserPreferenceManager
) {
    /**
     * Last track chosen for local playback. It is set by applyTrack as a non-user choice and by
     * local selectTrack, and read when the decoder initializes. While it is null, decoder events
     * publish nothing.
     */
    private var selectedTrack: SelectedTrack? = null

    /**
     * The end is start plus duration, so a start of 10000 and a duration of 5000 span 10000 to
     * 15000. Audio tracks are collected into a set, so equal mapped tracks collapse into one.
     */
    override fun toStreamPeriod(streamInfoPeriod: StreamInfo.Period): StreamInfoPeriod =
        StreamInfoPeriod(
            streamInfoPeriod.start,
            streamInfoPeriod.start + streamInfoPeriod.duration,
            streamInfoPeriod.defaultAudioTrack?.toAudioTrack(),
            streamInfoPeriod.audioTracks.map { it.mapAudio() }.toSet()
        )

    override val preferenceManager: PlayerUserPreferenceManager
        get() = playerUserPreferenceManager

    /**
     * Missing audio preferences fall back to an empty map here, an empty list for languages and
     * false for accessibility.
     */
    override val trackProperties: Map<String, String>
        get() = preferenceManager.preferences.audio?.additionalProperties ?: emptyMap()

    override val preferredLanguages: List<String>
        get() = preferenceManager.preferences.audio?.languages ?: emptyList()

    override val isAccessibilityRequested: Boolean
        get() = preferenceManager.preferences.audio?.isAccessibilityPreferred() ?: false

    override val shouldSelectBestTrack: Boolean
        get() = true

    override fun applyHlsLabels(useHlsManifestLabels: Boolean) {
        // After initialization, label changes are ignored, so the HLS label setting only takes
        // effect before the manager is initialized.
        if (isInitialized) return

        super.applyHlsLabels(useHlsManifestLabels)
    }

    override fun applyTrack(track: Track?) {
        // A null track leaves the stored selection unchanged. Otherwise the track is stored as not
        // user-chosen, without being applied to the player.
        track?.let { selectedTrack = SelectedTrack(it, false) }
    }

    override fun selectTrack(id: String?, isUserSelection: Boolean) {
        Logger.debug("AudioTrackManager - Selecting track with id $id, isUserSelection $isUserSelection")
        // An id that is not in the current track list, or a missing list, ends the call silently
        // with no preference or selection change.
        val track = trackSubject.value?.find { it.id == id } ?: return

        if (isUserSelection) {
            // The cast requires the found track to be a Track.AudioTrack.
            preferenceManager.updateAudioTrackPreference(track as Track.AudioTrack)
            trackSelector.setSelectedTrack(trackType, track)
        }

        // Modes other than LOCAL and CAST do nothing beyond the user preference update above.
        when (mode) {
            PlaybackType.LOCAL -> {
                // Local selection is not published here. Publishing waits for
                // onExoPlayerAudioTrackInitialized, which reads this stored value.
                selectedTrack = SelectedTrack(track, isUserSelection)
                setLocalAudioTrack(track)
            }
            PlaybackType.CAST -> {
                // In cast mode no local decoder event follows, so the selection is published
                // before the cast session is told.
                stateSubject.publishSelection(track, isUserSelection)
                setCastAudioTrack(track)
            }
            else -> { }
        }
    }

    override fun startLocalMode() {
        super.startLocalMode()
        // The subscription is added to localDisposables, so it is disposed together with local
        // mode's other subscriptions.
        exoTrackReporter.getAudioDecoderObservable()
            .subscribe(::onExoPlayerAudioTrackInitialized, ::onError)
            .addTo(localDisposables)
    }

    override fun createTrack(
        language: String,
        label: String,
        hasAccessibilityFeatures: Boolean,
        additionalProperties: Map<String, String>
    ): Track.AudioTrack =
        Track.AudioTrack(language, label, hasAccessibilityFeatures.toAudioRole(), properties = additionalProperties)

    /**
     * Only the timing of the event matters, not its contents. Each decoder initialization
     * republishes the last stored selection.
     */
    private fun onExoPlayerAudioTrackInitialized(event: ExoPlayerTrackReporterContract.AudioTrackInitializedEvent) {
        selectedTrack?.let {
            stateSubject.publishSelection(it.track, it.isUserSelection)
        }
    }

    override fun observeCastTrack(): Observable<CastTrack> = castInteractor.observeCurrentAudioTrack

    private fun setCastAudioTrack(track: Track) {
        castInteractor.setAudioTrack(track.castId, track.toMetadata())
    }

    override fun observeCastTracks(): Observable<List<CastTrack>> = castInteractor.observeAvailableAudioTracks

    private fun setLocalAudioTrack(track: Track) {
        exoPlayerTrackSelector.selectAudioTrack(track as Track.AudioTrack)
    }

    private fun StreamInfo.Period.Track.Audio.mapAudio(): Track.AudioTrack =
        Track.AudioTrack(
            language = this.language,
            name = this.displayName,
            role = this.type.mapAudioType(),
            forcedTextLanguage = this.forcedTextLanguage,
            properties = this.buildTrackProperties()
        )

    /**
     * The default track always gets the name "default" and no forced text language.
     */
    private fun StreamInfo.Period.Track.DefaultAudio.toAudioTrack(): Track.AudioTrack =
        Track.AudioTrack(
            language = language,
            name = "default",
            role = type.mapAudioType(),
            properties = this.buildTrackProperties()
        )

    /**
     * PROGRAM and ORIGINAL both map to ORIGINAL. The when is exhaustive, so a new AudioType value
     * will not compile until it is mapped.
     */
    private fun StreamInfo.Period.Track.AudioType.mapAudioType(): Track.AudioTrackRole =
        when (this) {
            StreamInfo.Period.Track.AudioType.PROGRAM -> Track.AudioTrackRole.ORIGINAL
            StreamInfo.Period.Track.AudioType.DESCRIPTIVE -> Track.AudioTrackRole.DESCRIPTIVE_AUDIO
            StreamInfo.Period.Track.AudioType.ORIGINAL -> Track.AudioTrackRole.ORIGINAL
        }
}

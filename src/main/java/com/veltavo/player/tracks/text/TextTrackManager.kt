/*
 * Manages caption track selection for local and cast playback, built on the shared base track
 * manager. Each track list published by trackSubject is passed to ForcedTextTrackHolder. Its
 * forced-track events are applied only in local mode, and only to fill an empty selection or to
 * swap one forced track for another. Selections are published to stateSubject, stored as
 * preferences and sent to trackSelector when the user made them, and then applied to ExoPlayer or
 * the cast interactor depending on mode.
 */
package com.veltavo.player.tracks.text

import com.veltavo.player.cast.data.CastTrack
import com.veltavo.player.cast.interactor.CastInteractor
import com.veltavo.player.common.events.EventConsumer
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.exoplayer.ExoPlayerTrackReporterContract
import com.veltavo.player.pref.PlayerUserPreferenceManager
import com.veltavo.player.tracks.BaseTrackManager
import com.veltavo.player.tracks.ExoPlayerTrackSelector
import com.veltavo.player.tracks.PlaybackMode
import com.veltavo.player.tracks.SelectedTrack
import com.veltavo.player.tracks.Track
import com.veltavo.player.tracks.TrackConverter
import com.veltavo.player.tracks.TrackSelector
import com.veltavo.player.tracks.publishSelection
import com.veltavo.player.utils.log.Logger
import io.reactivex.Observable
import io.reactivex.rxkotlin.addTo

internal class TextTrackManager(
        exoTrackReporterContract: ExoPlayerTrackReporterContract,
        private val castInteractor: CastInteractor,
        private val exoPlayerTrackSelector: ExoPlayerTrackSelector,
        trackSelector: TrackSelector,
        eventConsumer: EventConsumer,
        private val forcedTextTrackHolder: ForcedTextTrackHolder,
        private val playerUserPreferenceManager: PlayerUserPreferenceManager
) : BaseTrackManager(
        Track.TrackKind.CAPTION,
        exoTrackReporterContract,
        castInteractor,
        trackSelector,
        exoPlayerTrackSelector,
        eventConsumer,
        playerUserPreferenceManager
) {

    override val preferenceManager: PlayerUserPreferenceManager
        get() = playerUserPreferenceManager

    override val trackProperties: Map<String, String>
        get() = playerUserPreferenceManager.preferences.text?.additionalProperties.orEmpty()

    override val preferredLanguages: List<String>
        get() = playerUserPreferenceManager.preferences.text?.languages.orEmpty()

    init {

        // A null forced track never passes both filters, because each check needs a non-null
        // forced track. Applied forced tracks are non-user selections, so preferences stay
        // untouched.
        forcedTextTrackHolder.observable
                .filter { mode == PlaybackMode.PlaybackType.LOCAL }
                .filter { isForcedChangeNeeded(it.track) || isForcedSelectionNeeded(it.track) }
                .subscribe {
                    selectTrack(it.track?.id, false)
                }
                .addTo(disposables)

        // Every new track list recomputes the forced candidates, which can in turn trigger the
        // forced-track subscription above.
        trackSubject
                .subscribe { forcedTextTrackHolder.updateTracks(it as List<Track.TextTrack>) }
                .addTo(disposables)
    }

    override fun createTrack(language: String, label: String, hasAccessibilityFeatures: Boolean, additionalProperties: Map<String, String>): Track.TextTrack {
        return Track.TextTrack(language, label, TrackConverter.toAccessibilityRole(hasAccessibilityFeatures), additionalProperties)
    }

    /**
     * Publishes an empty selection and clears the stored preference only for user choices. It then
     * disables captions locally or sends a null track with role NONE to cast, and in other modes
     * only the state changes.
     */
    override fun selectNone(isUserSelection: Boolean) {
        stateSubject.onNext(SelectedTrack(track = null, isUserSelection = isUserSelection))
        if (isUserSelection) playerUserPreferenceManager.updateTextTrackPreference(null)
        when (mode) {
            PlaybackMode.PlaybackType.LOCAL -> exoPlayerTrackSelector.setCaptionsEnabled(false)
            PlaybackMode.PlaybackType.CAST -> castInteractor.setCaptionTrack(null, CastTrack.Role.NONE)
            else -> { /* nop */
            }
        }
    }

    /**
     * Returns without selecting anything when isInitialized is already true, so the current
     * selection is left as it is.
     */
    override fun selectDefault(useHlsManifestLabels: Boolean) {
        if (isInitialized)
            return
        super.selectDefault(useHlsManifestLabels)
    }

    /**
     * In cast mode no forced track is offered, so selectTrack falls straight through to selectNone
     * when the id is not found.
     */
    val forcedTrack: Track?
        get() = if (mode != PlaybackMode.PlaybackType.CAST) forcedTextTrackHolder.getForcedTrack() else null

    override val isAccessibilityRequested get() = playerUserPreferenceManager.preferences.text?.isAccessibilityPreferred() ?: false

    override val shouldSelectBestTrack get() = playerUserPreferenceManager.preferences.text?.enabled ?: false

    /**
     * Publishes only state, as a non-user selection. A null track is ignored, and the player is
     * not touched here.
     */
    override fun applyTrack(track: Track?) {
        track?.let {
            stateSubject.publishSelection(it, false)
        }
    }

    override fun selectTrack(id: String?, isUserSelection: Boolean) {
        Logger.log("TextTrackManager - Selecting track with id $id, isUserSelection $isUserSelection")

        // The track is resolved in order: matching id in the current list, then the forced track,
        // then selectNone. For example, an unknown id with a forced track present selects the
        // forced track.
        val defaultTrack: Track = id?.let { trackId -> trackSubject.value?.firstOrNull { it.id == trackId } }
                ?: forcedTrack ?: return selectNone(isUserSelection)

        // A forced track is re-published as a non-user selection after an empty one. For user
        // choices, the preference and trackSelector are cleared, so a forced track is never stored
        // as the preferred track.
        if (TrackConverter.toTrackRole(defaultTrack) == Track.TextTrackRole.FORCED) {
            // in case of forced tracks always clear selection
            // and re-select forced when selected
            stateSubject.onNext(SelectedTrack(track = null, isUserSelection = isUserSelection))
            stateSubject.onNext(SelectedTrack(track = defaultTrack, isUserSelection = false))
            if (isUserSelection) {
                playerUserPreferenceManager.updateTextTrackPreference(null)
                trackSelector.setSelectedTrack(trackType, null)
            }
        } else {
            stateSubject.publishSelection(defaultTrack, isUserSelection)

            if (isUserSelection) {
                // The cast assumes every resolved track is a TextTrack, which holds for tracks
                // coming from this manager's list or from the forced holder.
                playerUserPreferenceManager.updateTextTrackPreference(defaultTrack as Track.TextTrack)
                trackSelector.setSelectedTrack(trackType, defaultTrack)
            }
        }
        // Selection state and preferences are updated before the track is applied to the active
        // player.
        when (mode) {
            PlaybackMode.PlaybackType.LOCAL -> applyLocalTrack(defaultTrack)
            PlaybackMode.PlaybackType.CAST -> applyCastTrack(defaultTrack)
            else -> { /* nop */
            }
        }
    }

    private fun applyCastTrack(track: Track) {
        // Cast receives only the language code and the role derived by TrackConverter, not the
        // track id.
        castInteractor.setCaptionTrack(track.languageCode, TrackConverter.toCastRole(track))
    }

    private fun applyLocalTrack(track: Track) {
        // The text track is chosen before captions are enabled, so rendering starts with this
        // track.
        exoPlayerTrackSelector.selectTextTrack((track as Track.TextTrack))
        exoPlayerTrackSelector.setCaptionsEnabled(true)
    }

    /**
     * True only when nothing is selected and a forced track exists.
     */
    private fun isForcedSelectionNeeded(forcedTrack: Track?): Boolean = stateSubject.value?.track == null && forcedTrack != null

    /**
     * True only when the current selection and the incoming track are both forced and differ. For
     * example, a forced English track is replaced by forced French after an audio switch, but a
     * regular subtitle is never replaced.
     */
    private fun isForcedChangeNeeded(forcedTrack: Track?): Boolean {

        stateSubject.value?.track?.let {
            return (TrackConverter.toTrackRole(it) == Track.TextTrackRole.FORCED && forcedTrack?.let { it1 -> TrackConverter.toTrackRole(it1) } == Track.TextTrackRole.FORCED) &&
                    stateSubject.value?.track != forcedTrack
        } ?: return false
    }

    override fun toStreamPeriod(streamInfoPeriod: StreamInfo.Period): StreamInfoPeriod {
        // The end is start plus duration, so start 10 with duration 30 gives 40. Text tracks
        // become a set, so duplicate equal tracks collapse.
        return StreamInfoPeriod(streamInfoPeriod.start, streamInfoPeriod.start + streamInfoPeriod.duration, streamInfoPeriod.defaultTextTrack?.toDefaultTrack(), streamInfoPeriod.textTracks?.map { it.toTrack() }?.toSet())
    }

    override fun observeCastTrack(): Observable<CastTrack> = castInteractor.observeSelectedCaptionTrack

    override fun observeCastTracks(): Observable<List<CastTrack>> = castInteractor.observeAvailableCaptionTracks

    fun StreamInfo.Period.Track.Text.toTrack(): Track.TextTrack = Track.TextTrack(language, displayName, type.toTrackType(), buildTrackProperties())

    /**
     * A default text track always gets the label "default", whatever its type.
     */
    fun StreamInfo.Period.Track.DefaultText.toDefaultTrack(): Track.TextTrack = Track.TextTrack(language, "default", type.toTrackType(), buildTrackProperties())

    /**
     * Each text type maps to exactly one role, and the exhaustive when expression must be updated
     * if a type is added.
     */
    fun StreamInfo.Period.Track.TextType.toTrackType(): Track.TextTrackRole = when (this) {
        StreamInfo.Period.Track.TextType.CLOSED_CAPTIONS -> Track.TextTrackRole.CLOSED_CAPTION
        StreamInfo.Period.Track.TextType.SDH -> Track.TextTrackRole.SDH
        StreamInfo.Period.Track.TextType.SUBTITLES -> Track.TextTrackRole.SUBTITLE
        StreamInfo.Period.Track.TextType.SUBTITLES_BURNED -> Track.TextTrackRole.SUBTITLE_BURNED
        StreamInfo.Period.Track.TextType.FORCED -> Track.TextTrackRole.FORCED
    }
}

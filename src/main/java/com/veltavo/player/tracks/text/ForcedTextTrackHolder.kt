/*
 * Works out which forced text track matches the language of the currently selected audio track.
 * Audio selections arrive through the constructor stream and text track lists arrive through
 * updateTracks. Either input recomputes the match, and the result is published through a
 * BehaviorSubject only when it differs from the last published track.
 */
package com.veltavo.player.tracks.text

import com.veltavo.player.tracks.SelectedTrack
import com.veltavo.player.tracks.Track
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.BehaviorSubject

internal class ForcedTextTrackHolder(
    selectedAudioTrackObservable: Observable<SelectedTrack>
) {
    data class ForcedTextTrackChangedEvent(val track: Track.TextTrack?)

    private var forcedTracks: List<Track.TextTrack>? = null
    private var selectedTrack: Track.AudioTrack? = null
    private val selectedTrackSubject: BehaviorSubject<ForcedTextTrackChangedEvent> = BehaviorSubject.create()
    private val selectedTrackObservable: Observable<ForcedTextTrackChangedEvent> = selectedTrackSubject.hide()
    private val disposables: CompositeDisposable = CompositeDisposable()

    init {
        selectedAudioTrackObservable.subscribe {
            // A null track or a non-audio track clears the audio selection, which makes the
            // published forced track null.
            selectedTrack = it.track as? Track.AudioTrack
            publishForcedTrack()
        }.addTo(disposables)
    }

    val observable: Observable<ForcedTextTrackChangedEvent>
        get() = selectedTrackObservable

    fun updateTracks(tracks: List<Track.TextTrack>) {
        forcedTracks = tracks.filter { it.role == Track.TextTrackRole.FORCED }
        publishForcedTrack()
    }

    /**
     * Returns null until the first event has been emitted.
     */
    fun getForcedTrack() = selectedTrackSubject.value?.track

    fun release() {
        forcedTracks = null
        disposables.clear()
    }

    // Emits the forced text track matching the selected audio track's language, only when it changes.
    private fun publishForcedTrack() {
        val language = selectedTrack?.let {
            // The language falls back to languageCode when language is null, and the result is
            // compared against each forced track's languageCode.
            it.language ?: it.languageCode
        }
        val newTrack = language?.let { audioLanguage -> forcedTracks?.firstOrNull { it.languageCode == audioLanguage } }

        // The first call compares against a subject with no value. A null result emits nothing
        // then, and repeating the same match emits nothing later. For example, switching audio to
        // a language with no forced track emits one event carrying null.
        if (selectedTrackSubject.value?.track != newTrack) {
            selectedTrackSubject.onNext(ForcedTextTrackChangedEvent(newTrack))
        }
    }
}

package com.veltavo.player.tracks

import io.reactivex.subjects.BehaviorSubject

/** The chosen track, or none, and whether the user chose it. */
data class SelectedTrack(val track: Track?, val isUserSelection: Boolean)

fun BehaviorSubject<SelectedTrack>.publishSelection(track: Track?, isUserSelection: Boolean) =
    onNext(SelectedTrack(track, isUserSelection))

/**
 * A track manager's controls: its tracks and its choice, played on this device or on the cast
 * receiver.
 */
interface PlaybackMode {
    enum class PlaybackType { LOCAL, CAST }

    val trackSubject: BehaviorSubject<List<Track>>

    val stateSubject: BehaviorSubject<SelectedTrack>

    fun initialize(isHlsManifestLabelsEnabled: Boolean)

    fun selectTrack(id: String?, isUserSelection: Boolean)

    /** No track of this kind: only captions can be turned off. */
    fun selectNone(isUserSelection: Boolean) = Unit

    fun selectDefault(useHlsManifestLabels: Boolean) = initialize(useHlsManifestLabels)

    fun applyHlsLabels(useHlsManifestLabels: Boolean)

}

package com.veltavo.player.cast

import com.veltavo.player.cast.data.CastSkipData
import com.veltavo.player.cast.data.CastUpNextData
import com.veltavo.player.tracks.Track
import io.reactivex.Observable

/** The cast session as the sender's screens follow it: its state, the remote player's events and its tracks. */
interface CastEventConsumer {
    val sessionStateObservable: Observable<SessionStateEvent>
    val castRemotePlayerEventObservable: Observable<CastRemotePlayerEvent>
    val castAvailableAudioTracksObservable: Observable<CastAvailableAudioTracksChangeEvent>
    val castAvailableTextTracksObservable: Observable<CastAvailableTextTracksChangeEvent>
    val castSelectedTextTrackObservable: Observable<CastSelectedTextTrackChangeEvent>
    val castSelectedAudioTrackObservable: Observable<CastSelectedAudioTrackChangeEvent>
}

/** Whether cast devices are around, and whether the sender is connected to one. */
sealed class SessionStateEvent {
    class NoDevicesAvailable : SessionStateEvent()
    class NotConnected : SessionStateEvent()
    class Connecting : SessionStateEvent()
    class Connected : SessionStateEvent()
}

data class CastAvailableAudioTracksChangeEvent(val tracks: List<Track>)
data class CastAvailableTextTracksChangeEvent(val tracks: List<Track>)
data class CastSelectedAudioTrackChangeEvent(val track: Track.AudioTrack?)
data class CastSelectedTextTrackChangeEvent(val track: Track.TextTrack?)

/** The receiver offers to skip a section. */
data class CastSkipEvent(val data: CastSkipData)

/** The receiver shows, or hides, what plays next. */
data class CastUpNextEvent(val data: CastUpNextData)

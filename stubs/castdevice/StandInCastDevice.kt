/*
 * Stand-in for the cast device and its receiver (a device is not rebuilt here). No receiver is
 * found until one connects, which only a test does; the player then casts to it. The connected
 * receiver plays what the sender sends it: it reports its session, its loading, playing, pausing
 * and position, and its tracks, and follows the tracks the sender picks.
 */
package castdevice

import com.veltavo.player.cast.RemotePlayer
import com.veltavo.player.cast.data.CastSkipData
import com.veltavo.player.cast.data.CastTrack
import com.veltavo.player.cast.data.CastUpNextData
import com.veltavo.player.cast.events.CastEvent
import com.veltavo.player.cast.interactor.CastInteractor
import com.veltavo.player.common.core.SeekInitiator
import com.veltavo.player.common.models.ContentMetadata
import com.veltavo.player.common.models.PlaybackPosition
import com.veltavo.player.common.userpreferences.PlayerUserPreferencesData
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

class StandInCastDevice : CastInteractor, RemotePlayer {
    private val state = BehaviorSubject.createDefault(NO_DEVICES_AVAILABLE)
    private val events = PublishSubject.create<CastEvent>()
    private val audioTracks = BehaviorSubject.createDefault(emptyList<CastTrack>())
    private val captionTracks = BehaviorSubject.createDefault(emptyList<CastTrack>())
    private val audioTrack = BehaviorSubject.createDefault(CastTrack.NONE)
    private val captionTrack = BehaviorSubject.createDefault(CastTrack.NONE)
    private var deviceName: String? = null
    private var positionMs = 0L

    /** A receiver of this name, with these tracks, connects: the cast session starts. */
    fun connect(name: String, audio: List<CastTrack>, captions: List<CastTrack>) {
        deviceName = name
        audioTracks.onNext(audio)
        captionTracks.onNext(captions)
        audioTrack.onNext(audio.firstOrNull() ?: CastTrack.NONE)
        // The state goes straight to CONNECTED here, with no CONNECTING (3) step first, unlike the
        // Google Cast framework, which reports CastState.CONNECTING while a session starts.
        state.onNext(CONNECTED)
        events.onNext(CastEvent.CastSessionStarted(name))
    }

    /** The receiver leaves: the session ends where it stood. */
    fun disconnect() {
        deviceName = null
        state.onNext(NOT_CONNECTED)
        events.onNext(CastEvent.CastSessionTerminated(positionMs))
    }

    override fun isCasting() = deviceName != null
    override fun observeCastEvents(): Observable<CastEvent> = events
    override fun observeCastState(): Observable<Int> = state
    override val observeCastSkipData: Observable<CastSkipData> = Observable.never()
    override val observeCastUpNextData: Observable<CastUpNextData> = Observable.never()
    override val observeCastCancelUpNext: Observable<Unit> = Observable.never()
    override val observeCurrentAudioTrack: Observable<CastTrack> = audioTrack
    override val observeAvailableAudioTracks: Observable<List<CastTrack>> = audioTracks
    override val observeSelectedCaptionTrack: Observable<CastTrack> = captionTrack
    override val observeAvailableCaptionTracks: Observable<List<CastTrack>> = captionTracks

    override fun setAudioTrack(castId: String, metadata: Map<String, String>) {
        audioTracks.value!!.firstOrNull { it.languageCode == castId }?.let(audioTrack::onNext)
    }

    override fun setCaptionTrack(languageCode: String?, role: CastTrack.Role) {
        captionTrack.onNext(captionTracks.value!!.firstOrNull { it.languageCode == languageCode && it.role == role } ?: CastTrack.NONE)
    }

    override fun load(contentMetadata: ContentMetadata, autoPlay: Boolean) = receive {
        events.onNext(CastEvent.CastPlaybackLoading)
        events.onNext(CastEvent.CastPlaybackSessionStart(it))
        if (autoPlay) play()
    }

    override fun reload() = receive { events.onNext(CastEvent.CastPlaybackLoading) }
    override fun play() = receive { events.onNext(CastEvent.CastPlaybackPlaying(emptyList())) }
    override fun pause() = receive { events.onNext(CastEvent.CastPlaybackPaused) }

    override fun seek(position: PlaybackPosition, seekInitiator: SeekInitiator) = receive {
        (position as? PlaybackPosition.ContentPlaybackPosition)?.let { positionMs = it.contentPlayheadMs }
        events.onNext(CastEvent.CastPlaybackPositionUpdated(positionMs, 0))
    }

    override fun skip(skipDurationMs: Long, seekInitiator: SeekInitiator) =
        seek(PlaybackPosition.ContentPlaybackPosition(positionMs + skipDurationMs), seekInitiator)

    override fun skipStart(skipDurationMs: Long, seekInitiator: SeekInitiator) = skip(skipDurationMs, seekInitiator)
    override fun skipStop() = Unit
    override fun stop() = receive { events.onNext(CastEvent.CastIdleFinished) }
    override fun updatePlayerUserPreferencesData(data: PlayerUserPreferencesData) = Unit

    /** Only a connected receiver plays and reports. */
    private fun receive(action: (String) -> Unit) {
        deviceName?.let(action)
    }

    private companion object {
        const val NO_DEVICES_AVAILABLE = 1
        const val NOT_CONNECTED = 2
        const val CONNECTED = 4
    }
}

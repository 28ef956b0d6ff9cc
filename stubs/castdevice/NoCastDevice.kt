/*
 * Stand-in for the cast device and its receiver (a device is not rebuilt here): no receiver is
 * ever found, so the player never casts and plays on its own.
 */
package castdevice

import com.veltavo.player.cast.RemotePlayer
import com.veltavo.player.cast.data.CastTrack
import com.veltavo.player.cast.events.CastEvent
import com.veltavo.player.cast.interactor.CastInteractor
import com.veltavo.player.common.core.SeekInitiator
import com.veltavo.player.common.models.ContentMetadata
import com.veltavo.player.common.models.PlaybackPosition
import com.veltavo.player.common.userpreferences.PlayerUserPreferencesData
import io.reactivex.Observable

class NoCastDevice : CastInteractor, RemotePlayer {
    override fun isCasting() = false
    override fun observeCastEvents(): Observable<CastEvent> = Observable.never()
    override val observeCurrentAudioTrack: Observable<CastTrack> = Observable.never()
    override val observeAvailableAudioTracks: Observable<List<CastTrack>> = Observable.never()
    override val observeSelectedCaptionTrack: Observable<CastTrack> = Observable.never()
    override val observeAvailableCaptionTracks: Observable<List<CastTrack>> = Observable.never()
    override fun setAudioTrack(castId: String, metadata: Map<String, String>) = Unit
    override fun setCaptionTrack(languageCode: String?, role: CastTrack.Role) = Unit
    override fun load(contentMetadata: ContentMetadata, autoPlay: Boolean) = Unit
    override fun reload() = Unit
    override fun play() = Unit
    override fun pause() = Unit
    override fun seek(position: PlaybackPosition, seekInitiator: SeekInitiator) = Unit
    override fun skip(skipDurationMs: Long, seekInitiator: SeekInitiator) = Unit
    override fun skipStart(skipDurationMs: Long, seekInitiator: SeekInitiator) = Unit
    override fun skipStop() = Unit
    override fun stop() = Unit
    override fun updatePlayerUserPreferencesData(data: PlayerUserPreferencesData) = Unit
}

package com.veltavo.player.cast.interactor

import com.veltavo.player.cast.data.CastSkipData
import com.veltavo.player.cast.data.CastTrack
import com.veltavo.player.cast.data.CastUpNextData
import com.veltavo.player.cast.events.CastEvent
import io.reactivex.Observable

/** The cast session, as the player asks after it: whether it casts, and what the receiver reports. */
interface CastInteractor {
    fun isCasting(): Boolean

    fun observeCastEvents(): Observable<CastEvent>

    /** The cast framework's state: 1 no devices, 2 not connected, 3 connecting, 4 connected. */
    fun observeCastState(): Observable<Int>

    val observeCastSkipData: Observable<CastSkipData>
    val observeCastUpNextData: Observable<CastUpNextData>
    val observeCastCancelUpNext: Observable<Unit>

    val observeCurrentAudioTrack: Observable<CastTrack>
    val observeAvailableAudioTracks: Observable<List<CastTrack>>
    val observeSelectedCaptionTrack: Observable<CastTrack>
    val observeAvailableCaptionTracks: Observable<List<CastTrack>>

    fun setAudioTrack(castId: String, metadata: Map<String, String>)

    /** No language turns the receiver's captions off. */
    fun setCaptionTrack(languageCode: String?, role: CastTrack.Role)
}

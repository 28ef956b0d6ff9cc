package com.veltavo.player.cast.interactor

import com.veltavo.player.cast.events.CastEvent
import io.reactivex.Observable

/** The cast session, as the player asks after it: whether it casts, and what the receiver reports. */
interface CastInteractor {
    fun isCasting(): Boolean

    fun observeCastEvents(): Observable<CastEvent>
}

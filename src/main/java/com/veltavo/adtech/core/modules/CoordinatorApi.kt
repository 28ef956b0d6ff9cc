package com.veltavo.adtech.core.modules

import com.veltavo.adtech.core.modules.events.ModuleEvent
import io.reactivex.Observable

/** One player's playback and ad events, as the ad modules follow them. */
interface CoordinatorApi {
    fun events(): Observable<ModuleEvent>
}

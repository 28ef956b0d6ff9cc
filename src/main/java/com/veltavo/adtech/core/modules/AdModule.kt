package com.veltavo.adtech.core.modules

import com.veltavo.adtech.core.modules.events.ModuleEvent
import io.reactivex.Observable

/** A part of the ad SDK that follows one player's coordinator events and gives events of its own. */
interface AdModule<T : ModuleEvent> {
    fun output(): Observable<T>

    /** Makes the module for each player, on that player's coordinator. */
    interface AdModuleFactory {
        fun create(coordinatorApi: CoordinatorApi): AdModule<*>
    }
}

package com.veltavo.player.utils.lifecycle

import com.veltavo.player.common.events.LifecycleEvent
import io.reactivex.Observable

/** Hands the container's lifecycle events to each part of the player that registers. */
class LifecycleOptions(private val lifecycleEvents: Observable<LifecycleEvent>) {
    fun register(lifecycleAware: LifecycleAware) = lifecycleAware.observeLifecycleEvent(lifecycleEvents, this)
}

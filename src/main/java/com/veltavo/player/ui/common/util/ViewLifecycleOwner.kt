package com.veltavo.player.ui.common.util

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

/** A view's lifecycle: resumed while the view is in a window, stopped once it leaves it. */
class ViewLifecycleOwner : LifecycleOwner {
    private val registry = LifecycleRegistry(this)

    override val lifecycle: Lifecycle get() = registry

    fun onAttached() = registry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)

    fun onDetached() = registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
}

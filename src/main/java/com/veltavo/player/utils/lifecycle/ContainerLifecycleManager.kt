package com.veltavo.player.utils.lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.veltavo.player.common.events.LifecycleEvent
import io.reactivex.subjects.PublishSubject
import org.koin.core.scope.Scope

/**
 * Follows the life of the screen that holds the player and hands it, as the player's lifecycle
 * events, to each part that registers. The screen's destroy, or the player's release, ends the
 * player session: its parts hear the destroy event, and its scope closes.
 */
class ContainerLifecycleManager(
    private val lifecycle: Lifecycle,
    private val playerSession: Scope,
) : LifecycleEventObserver {
    private val events = PublishSubject.create<LifecycleEvent>()
    val lifecycleOptions = LifecycleOptions(events)

    init {
        lifecycle.addObserver(this)
    }

    fun register(lifecycleAware: LifecycleAware) = lifecycleOptions.register(lifecycleAware)

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_START -> events.onNext(LifecycleEvent.StartEvent())
            Lifecycle.Event.ON_RESUME -> events.onNext(LifecycleEvent.ResumeEvent())
            Lifecycle.Event.ON_PAUSE -> events.onNext(LifecycleEvent.PauseEvent())
            Lifecycle.Event.ON_STOP -> events.onNext(LifecycleEvent.StopEvent())
            Lifecycle.Event.ON_DESTROY -> release()
            else -> Unit
        }
    }

    fun release() {
        lifecycle.removeObserver(this)
        if (!playerSession.closed) {
            events.onNext(LifecycleEvent.DestroyEvent())
            playerSession.close()
        }
    }
}

/*
 * Routes each lifecycle event from the container's stream to the part's matching callback; each
 * callback does nothing unless overridden. The subscription joins the part's composite disposable.
 * So a destroy event first runs onDestroy, then disposes it, ending this subscription and every
 * other the part added there. Later events reach no callback.
 */
package com.veltavo.player.utils.lifecycle

import com.veltavo.player.common.events.LifecycleEvent
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

/**
 * A part of the player that follows its container's life. Each event reaches its callback; the
 * destroy event also ends every subscription the part holds.
 */
interface LifecycleAware {
    /**
     * Owned by the part; once disposed, anything added to it is disposed at once.
     */
    val compositeDisposable: CompositeDisposable

    /**
     * lifecycleOptions is not read here. Registering twice subscribes twice, so each callback runs
     * twice per event.
     */
    fun observeLifecycleEvent(lifecycleObservable: Observable<LifecycleEvent>, lifecycleOptions: LifecycleOptions) {
        lifecycleObservable.subscribe { event ->
            when (event) {
                is LifecycleEvent.StartEvent -> onStart(event)
                is LifecycleEvent.ResumeEvent -> onResume(event)
                is LifecycleEvent.PauseEvent -> onPause(event)
                is LifecycleEvent.StopEvent -> onStop(event)
                is LifecycleEvent.BackgroundEnteredEvent -> onBackgroundEntered(event)
                is LifecycleEvent.ForegroundEnteredEvent -> onForegroundEntered(event)
                is LifecycleEvent.DestroyEvent -> {
                    // onDestroy runs before dispose, so it can still rely on the part's
                    // subscriptions.
                    onDestroy(event)
                    compositeDisposable.dispose()
                }
                is LifecycleEvent.ExitEvent -> Unit
            }
        }.addTo(compositeDisposable)
    }

    fun onStart(event: LifecycleEvent.StartEvent) = Unit
    fun onResume(event: LifecycleEvent.ResumeEvent) = Unit
    fun onPause(event: LifecycleEvent.PauseEvent) = Unit
    fun onStop(event: LifecycleEvent.StopEvent) = Unit
    fun onDestroy(lifecycleEvent: LifecycleEvent.DestroyEvent) = Unit
    fun onBackgroundEntered(lifecycleEvent: LifecycleEvent.BackgroundEnteredEvent) = Unit
    fun onForegroundEntered(lifecycleEvent: LifecycleEvent.ForegroundEnteredEvent) = Unit
}

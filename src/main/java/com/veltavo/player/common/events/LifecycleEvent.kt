package com.veltavo.player.common.events

/** The player's container through its life: its screen's states, and the app's going to and from the background. */
sealed class LifecycleEvent {
    class StartEvent : LifecycleEvent()
    class ResumeEvent : LifecycleEvent()
    class PauseEvent : LifecycleEvent()
    class StopEvent : LifecycleEvent()
    class DestroyEvent : LifecycleEvent()
    class ExitEvent : LifecycleEvent()

    class BackgroundEnteredEvent(private val param: Param) : LifecycleEvent() {
        fun param() = param
    }

    class ForegroundEnteredEvent(private val param: Param) : LifecycleEvent() {
        fun param() = param
    }

    /** Whether the player lets its resources go in the background, and reloads when it comes back. */
    class Param(private val releaseWhenBackgrounded: Boolean, private val reload: Boolean) {
        fun shouldReleaseWhenBackgrounded() = releaseWhenBackgrounded
        fun shouldReload() = reload
    }
}

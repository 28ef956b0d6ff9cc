package com.veltavo.player.common.events

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/** The events of the player's overlays, as they show, hide and are used, for the player's plugins. */
class OverlayEvents : com.veltavo.player.events.EventPublisher {
    private val events = PublishSubject.create<Any>().toSerialized()

    val overlayEventObservable: Observable<Any> = events.hide()

    override fun publish(event: Any) = events.onNext(event)
}

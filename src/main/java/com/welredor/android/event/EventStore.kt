/*
 * Contract for saving single events and for observing lists of events as they arrive.
 */
package com.welredor.android.event

import com.welredor.android.event.db.model.EventEntity

import io.reactivex.Observable

interface EventStore {
    val events: Observable<List<EventEntity>>

    fun storeEvent(eventEntity: EventEntity)
}

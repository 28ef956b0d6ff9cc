package com.welredor.android.event

import com.welredor.android.event.db.EventDao
import com.welredor.android.event.db.model.EventEntity

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

/**
 * Merges events stored in the database with those passed to storeEvent.
 */
internal class DbEventStore(private val eventDao: EventDao) : EventStore {

    // Stored in memory and notified on update so anyone listening can immediately be sent the event
    private val eventSubject: io.reactivex.subjects.b<List<EventEntity>> = io.reactivex.subjects.b.create()

    override val events: Observable<List<EventEntity>> = eventDao.observeHasUnprocessed()
        .k(500, TimeUnit.MILLISECONDS, Schedulers.a())
        .w { hasUnprocessedEvents -> hasUnprocessedEvents }
        .H { eventDao.getUnprocessedEvents() }
        .r0()
        .mergeWith(eventSubject)

    /**
     * Only notifies listeners; nothing is written to eventDao here.
     */
    override fun storeEvent(eventEntity: EventEntity) {
        eventSubject.onNext(listOf(eventEntity))
    }
}

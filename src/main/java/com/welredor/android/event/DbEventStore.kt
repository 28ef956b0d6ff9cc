package com.welredor.android.event

import com.welredor.android.event.db.EventDao
import com.welredor.android.event.db.model.EventEntity

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import java.util.concurrent.TimeUnit

/**
 * Merges events stored in the database with those passed to storeEvent.
 */
internal class DbEventStore(private val eventDao: EventDao) : EventStore {

    // Stored in memory and notified on update so anyone listening can immediately be sent the event
    private val eventSubject: PublishSubject<List<EventEntity>> = PublishSubject.create()

    override val events: Observable<List<EventEntity>> = eventDao.observeHasUnprocessed()
        .debounce(500, TimeUnit.MILLISECONDS, Schedulers.computation())
        .filter { hasUnprocessedEvents -> hasUnprocessedEvents }
        .flatMapSingle { eventDao.getUnprocessedEvents() }
        .share()
        .mergeWith(eventSubject)

    /**
     * Notifies listeners; with none yet, the event is written to eventDao with no user, and so
     * waits there for the first one.
     */
    override fun storeEvent(eventEntity: EventEntity) {
        if (eventSubject.hasObservers()) eventSubject.onNext(listOf(eventEntity)) else eventDao.insertEvents(listOf(eventEntity))
    }
}

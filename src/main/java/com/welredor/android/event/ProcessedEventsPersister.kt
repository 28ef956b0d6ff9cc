/*
 * Subscribes to batches of processed events and inserts each batch into the EventDao. Events whose
 * destination is "EDGE_ONLY" are left out. The returned Disposable is the only handle for stopping
 * persistence.
 */
package com.welredor.android.event

import com.welredor.android.event.db.EventDao
import com.welredor.android.event.db.model.EventEntity
import com.welredor.android.logging.Logger
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

internal class ProcessedEventsPersister(
    private val logger: Logger
) {
    fun subscribeToProcessed(
        processedEventSource: Observable<List<EventEntity>>,
        eventDao: EventDao
    ): Disposable {
        // After an error the subscription terminates, so no later batches are persisted.
        return processedEventSource
            .subscribe(
                { processedEvents ->
                    // Edge only events are not stored
                    val eventsToStore = processedEvents.filter { it.destination != "EDGE_ONLY" }
                    // insertEvents is called even when filtering leaves an empty list, such as for
                    // a batch made up only of edge-only events.
                    eventDao.insertEvents(eventsToStore)
                    // The log names every processed event, including the ones that were not
                    // stored.
                    logger.debug { "Processed events - ${processedEvents.map { it.name }.joinToString()}" }
                },
                { logger.error(it) { "Exception while processing events" } }
            )
    }
}

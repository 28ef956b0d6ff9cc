/*
 * Turns changes in the properties of the user's aliases into events with no user, session or view,
 * each holding a map from alias tag to properties.
 */
package com.welredor.android.identify

import com.welredor.android.event.EventStore
import com.welredor.android.event.db.model.EventEntity
import com.welredor.android.identify.db.AliasDao
import io.reactivex.Completable
import java.util.Date

/** Sends the properties of the user's aliases, as an event under their tags, each time they change. */
internal class AliasPropertiesPublisher(
    private val dao: AliasDao,
    private val eventStore: EventStore,
    private val currentDateFunc: () -> Date,
) {
    /**
     * Aliases without properties are left out, a map equal to the previous one is skipped, and an
     * empty map stores nothing. The Completable ends only when the alias stream ends.
     */
    fun publish(): Completable =
        dao.aliases()
            .map { aliases -> aliases.filter { it.properties.isNotEmpty() }.associate { it.tag to it.properties } }
            .distinctUntilChanged()
            .filter { it.isNotEmpty() }
            .doOnNext { properties ->
                eventStore.storeEvent(EventEntity(null, "alias_properties", currentDateFunc(), null, null, emptyList(), properties))
            }
            .ignoreElements()
}

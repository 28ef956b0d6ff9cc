/*
 * Declares storage for events and per-user query states, a Completable that syncs query states
 * from a source, and a stream of segment pairs.
 */
package com.welredor.android.event

import com.welredor.android.engine.QueryStateSource
import com.welredor.android.engine.model.QueryState
import com.welredor.android.event.db.model.EventEntity
import io.reactivex.Completable
import io.reactivex.Observable

internal interface EventStore2 {
    fun storeEvents(userId: String, events: Sequence<EventEntity>)

    fun syncQueryStates(queryStateProvider: QueryStateSource): Completable

    /**
     * Emissions pair a string with a set of strings.
     */
    fun observeUserSegments(): Observable<Pair<String, Set<String>>>

    fun storeQueryState(userId: String, queryState: Map<String, QueryState>)
}

package com.welredor.android.engine.model

/**
 * A query's state as the engine reports it: whether the user is in the query's segment, and the
 * third-party data (each provider's segments) it used. Event-synchronised sessions give the older
 * form, state-synchronised ones the newer.
 */
sealed class QueryState {
    abstract val active: Boolean
    abstract val tpdUsage: Map<String, List<String>>

    fun isActive(): Boolean = active

    data class EventSyncQueryState(
        override val active: Boolean,
        override val tpdUsage: Map<String, List<String>> = emptyMap(),
    ) : QueryState()

    data class StateSyncQueryState(
        override val active: Boolean,
        override val tpdUsage: Map<String, List<String>> = emptyMap(),
    ) : QueryState()
}

/** The segment numbers of the active queries; a query's key is its segment's number. */
fun Map<String, QueryState>.segmentNumbers(): List<Int> =
    filterValues { it.isActive() }.keys.mapNotNull { it.toIntOrNull() }

/** A legacy query state in the state-synchronised form. */
fun QueryState.EventSyncQueryState.asQueryState(): QueryState.StateSyncQueryState = QueryState.StateSyncQueryState(active, tpdUsage)

/*
 * Tracks which numbered segments the active user belongs to, and turns changes in that membership
 * into stored entry and exit events. Segment state lives in one in-memory set tied to a single
 * user id. storeEvents replays SegmentEntry and SegmentExit events onto that set, storeQueryState
 * replaces it outright, and both publish the result through a replaying subject that
 * observeUserSegments exposes. syncQueryStates compares each query state for the session's user
 * against the set, feeds the resulting events back through storeEvents, and persists them through
 * the DAO with the configured cache limit.
 */
package com.welredor.android.event

import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import com.welredor.android.config.ConfigProvider
import com.welredor.android.context.ClientContextProvider
import com.welredor.android.engine.QueryStateSource
import com.welredor.android.engine.model.QueryState
import com.welredor.android.engine.model.segmentNumbers
import com.welredor.android.event.db.EventDao
import com.welredor.android.event.db.model.EventEntity
import com.welredor.android.logging.Logger
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.rxkotlin.withLatestFrom
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.util.Date

/**
 * The two writing entry points, storeEvents and storeQueryState, are synchronized on the instance,
 * and both end in setSegmentState.
 */
internal class SegmentEventProcessor(
    private val eventDao: EventDao,
    private val sessionIdProvider: SessionIdProvider,
    private val clientContextProvider: ClientContextProvider,
    private val configProvider: ConfigProvider,
    private val logger: Logger
) : EventStore2 {

    /**
     * User whose segments segmentStates holds; it is null until the first store call, and any
     * change of user makes storeEvents start from an empty set.
     */
    private var currentUserId: String? = null
    private var segmentStates: Set<Int> = emptySet()
    /**
     * Being a BehaviorSubject, it hands each new subscriber the last published user and segment
     * strings, then every later change.
     */
    private val segmentStateRelay = BehaviorSubject.create<Pair<String, Set<String>>>()

    @Synchronized
    override fun storeEvents(userId: String, events: Sequence<EventEntity>) {
        logger.d {
            "SegmentEventProcessor::processEvents($userId) - ${events.count()}"
        }
        // Skips republishing when the same user sends no events; a new user with no events still
        // falls through, so its empty state is published.
        if (userId == currentUserId && events.count() == 0) {
            // Do nothing if no events are passed for the current user iD
            return
        }
        // Sorting by time lets the latest event for a segment decide its membership; events with
        // other names, or without a usable segment number, are dropped.
        val segmentEvents = events.sortedBy { it.time }
            .mapNotNull { event ->
                when (event.name) {
                    "SegmentEntry" -> toSegmentPair(event, true)
                    "SegmentExit" -> toSegmentPair(event, false)
                    else -> null
                }
            }

        logger.d { "SegmentEventProcessor::processEvents - entries: ${segmentEvents.filter { it.second }.map { it.first }.toSortedSet()}" }
        logger.d { "SegmentEventProcessor::processEvents - exits: ${segmentEvents.filterNot { it.second }.map { it.first }.toSortedSet()}" }

        val segmentState = applySegmentEvents(
            segmentStates = if (userId != currentUserId) {
                emptySet()
            } else {
                segmentStates
            },
            events = segmentEvents
        )

        setSegmentState(userId, segmentState)
    }

    override fun observeUserSegments(): Observable<Pair<String, Set<String>>> =
        segmentStateRelay.hide()

    @Synchronized
    override fun storeQueryState(
        userId: String,
        queryState: Map<String, QueryState>
    ) {
        logger.d { "SegmentEventProcessor::initialiseWithUser($userId)" }
        // Replaces the set outright with the numbers derived from queryState, discarding whatever
        // was held before.
        setSegmentState(userId, queryState.segmentNumbers().toSet())
    }

    /**
     * Emits only after the session id and configuration streams have each produced a value, and
     * only for query states whose user matches the session's user; the Completable ends when the
     * state stream ends.
     */
    override fun syncQueryStates(queryStateProvider: QueryStateSource): Completable =
        queryStateProvider
            .stateStream
            .withLatestFrom(
                sessionIdProvider.sessionIdObservable(),
                configProvider.observeConfiguration().map { it.eventsCacheSizeLimit }
            ) { userIdToQueryStates, userIdAndSessionId, maxEvents ->
                Triple(userIdAndSessionId, userIdToQueryStates, maxEvents)
            }
            .filter { it.first.userId == it.second.first }
            .map { (userIdAndSessionId, userIdToQueryStates, maxEvents) ->
                Triple(userIdAndSessionId, userIdToQueryStates.second, maxEvents)
            }
            .subscribeOn(Schedulers.io())
            .timestamp()
            .doOnNext {
                val eventEntities = mapToEventEntities(it.value().second, it.time())
                val limit = it.value().third
                // Updating the in-memory set before persisting means the next query state is
                // compared against segments that include these changes.
                storeEvents(it.value().first.userId, eventEntities)
                val entitiesToInsert = eventEntities.toList()
                if (entitiesToInsert.isNotEmpty()) {
                    eventDao.insertEvents(limit, *entitiesToInsert.toTypedArray())
                }
            }
            .ignoreElements()

    fun mapToEventEntities(queryStates: Map<String, QueryState>, time: Long): Sequence<EventEntity> {
        val date = Date(time)
        logger.d { "SegmentEventProcessor::queryState $queryStates" }

        val querySet = queryStates.segmentNumbers()
        logger.d { "SegmentEventProcessor::mapQueryStatesToSet: $querySet" }

        // Only segments the query states have a key for can be exited. For example, with
        // segmentStates {1, 2, 5}, keys "1", "2", "3" and segmentNumbers() giving [1, 3],
        // activeOnServer is [1, 2], so 3 is entered, 2 is exited and 5 is left alone.
        val activeOnServer = segmentStates.filter { queryStates.containsKey(it.toString()) }

        val toEnter = (querySet.toSet() - activeOnServer).asSequence().map { "SegmentEntry" to it }
        val toExit = (activeOnServer.toSet() - querySet).asSequence().map { "SegmentExit" to it }

        logger.d { "SegmentEventProcessor::mapToEventEntities - current segments: $activeOnServer" }
        logger.d { "SegmentEventProcessor::mapToEventEntities - new entries: ${toEnter.map { it.second }.toSortedSet()}" }
        logger.d { "SegmentEventProcessor::mapToEventEntities - new exits: ${toExit.map { it.second }.toSortedSet()}" }

        // Exits come before entries. Every entity shares the same timestamp, leaves userId and
        // sessionId null, and carries the full current segment list alongside its own
        // segment_number.
        return sequenceOf(toExit, toEnter)
            .flatMap { events ->
                events.map { (eventName, number) ->
                    EventEntity(
                        userId = null,
                        name = eventName,
                        time = date,
                        sessionId = null,
                        viewId = clientContextProvider.viewId,
                        segments = querySet.map { it.toString() },
                        properties = mapOf("segment_number" to number, "client" to clientContextProvider.clientInfo),
                        status = "UNPUBLISHED"
                    )
                }
            }
    }

    /**
     * Records the user and swaps in the new set before publishing, so subscribers and the next
     * comparison see the same state.
     */
    fun setSegmentState(userId: String, newSegmentState: Set<Int>) {
        currentUserId = userId
        logger.d {
            "SegmentEventProcessor::setSegmentState($userId) - old size: ${segmentStates.size}, new size: ${newSegmentState.size}"
        }
        logger.d { "SegmentEventProcessor::setSegmentState - old segments: $segmentStates" }
        logger.d { "SegmentEventProcessor::setSegmentState - new segments: $newSegmentState" }

        segmentStates = newSegmentState
        segmentStateRelay.onNext(userId to newSegmentState.map { it.toString() }.toSet())
    }

    /**
     * Works on a copy and applies events in order, so the last event for a segment wins: an entry
     * then an exit for 4 leaves 4 out, and re-entering a held segment changes nothing.
     */
    fun applySegmentEvents(segmentStates: Set<Int>, events: Sequence<Pair<Int, Boolean>>): Set<Int> {
        val mutableSet = segmentStates.toMutableSet()
        events.forEach { (id, entered) ->
            if (entered) {
                mutableSet.add(id)
            } else {
                mutableSet.remove(id)
            }
        }

        return mutableSet.toSet()
    }

    companion object {
        // Reads the segment number (stored as Int or Double) and pairs it with the entry/exit flag
        private fun toSegmentPair(event: EventEntity, entering: Boolean): Pair<Int, Boolean>? = Option
            .fromNullable(event.properties["segment_number"])
            .flatMap {
                // A missing or non-numeric value yields null, which mapNotNull in storeEvents
                // drops; a Double is truncated by toInt, so 7.9 becomes 7.
                when (it) {
                    is Int -> Some(it)
                    is Double -> Some(it.toInt())
                    else -> None
                }
            }
            .map { it to entering }
            .orNull()
    }
}

/*
 * Contract for driving event-sync sessions in an engine. initialiseEventSession sets a session up
 * from a script, per-query event-sync state, cached and unprocessed events and user data.
 * resumeEventSession picks a session up with cached events and user data but no script or query
 * state. addEvents then feeds new events to that user and session, and updateUserData swaps the
 * user's third-party, lookalike and segment data.
 */
package com.welredor.android.engine

import com.welredor.android.engine.model.Event
import com.welredor.android.engine.model.LookalikeData
import com.welredor.android.engine.model.QueryState

internal interface EventEngine {

    /**
     * Initialise a session for event sync
     */
    fun initialiseEventSession(
        userId: String,
        sessionId: String,
        script: String,
        queryState: Map<String, QueryState.EventSyncQueryState>,
        cachedEvents: List<Event>,
        unprocessedEvents: List<Event>,
        thirdParty: Map<String, List<String>>,
        segments: Set<String>,
        lookalike: LookalikeData,
        maxCachedEvents: Int
    )

    /**
     * Takes no session id, script or events, so only the user's data is replaced.
     */
    fun updateUserData(
        userId: String,
        thirdParty: Map<String, List<String>>,
        lookalike: LookalikeData,
        segments: Set<String>
    )

    /**
     * Resume a session
     */
    fun resumeEventSession(
        userId: String,
        sessionId: String,
        cachedEvents: List<Event>,
        thirdParty: Map<String, List<String>>,
        segments: Set<String>,
        lookalike: LookalikeData,
        maxCachedEvents: Int
    )

    /**
     * Add events to the envrionment
     */
    fun addEvents(userId: String, sessionId: String, events: List<Event>)
}

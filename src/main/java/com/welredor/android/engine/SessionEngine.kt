/*
 * Contract for running state-sync sessions. A session begins through initialiseSession from an
 * external state string, through resumeSession, or through startSessionFromEvents, and
 * closeSession ends it. In between, the remaining methods load scripts and cached events, change
 * user data, and compute, snapshot or restore query state, which moves between internal maps and
 * external strings.
 */
package com.welredor.android.engine

import com.welredor.android.engine.model.Event
import com.welredor.android.engine.model.LookalikeData
import com.welredor.android.engine.model.QueryState

internal interface SessionEngine {

    /**
     * Initialise an synchronise session
     */
    fun initialiseSession(
        userId: String,
        sessionId: String,
        externalQueryState: String,
        thirdParty: Map<String, List<String>>,
        segments: Set<String>,
        lookalike: LookalikeData
    )

    /**
     * Close current session
     */
    fun closeSession(userId: String, sessionId: String)

    /**
     * evaluate is true when omitted, and the call returns a string.
     */
    fun updateExternalState(externalState: String, evaluate: Boolean = true): String

    /**
     * Change engines user data to the input data.
     */
    fun updateUserData(
        userId: String,
        thirdParty: Map<String, List<String>>,
        lookalike: LookalikeData,
        segments: Set<String>
    )

    fun loadScript(script: String)

    fun addCachedEvents(cachedEvents: List<Event>)

    fun restoreLegacyState(legacyState: Map<String, QueryState.StateSyncQueryState>)
    /**
     * Has the same shape as QueryEngine.computeExternalState: one string built from the current
     * and last-sent state maps.
     */
    fun computeExternalState(
        queryState: Map<String, QueryState.StateSyncQueryState>,
        lastSentState: Map<String, QueryState.StateSyncQueryState>
    ): String

    /**
     * Unlike QueryEngine.getStateSnapshot, the first element is a state map rather than a string.
     */
    fun getStateSnapshot(): Pair<Map<String, QueryState.StateSyncQueryState>, String>

    fun restoreState(internal: Map<String, QueryState.StateSyncQueryState>)
    fun resumeSession(
        userId: String,
        sessionId: String,
        thirdParty: Map<String, List<String>>,
        segments: Set<String>,
        lookalike: LookalikeData
    )

    fun startSessionFromEvents(
        userId: String,
        sessionId: String,
        thirdParty: Map<String, List<String>>,
        segments: Set<String>,
        lookalike: LookalikeData
    )
}

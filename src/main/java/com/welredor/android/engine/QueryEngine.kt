/*
 * Contract for a closeable query engine that loads and evaluates scripts and holds an environment
 * that can be set, updated or cleared. It takes events through addEvents or processEvents and
 * converts query state between internal maps and external strings. subscribe registers string
 * callbacks for state changes and errors.
 */
package com.welredor.android.engine

import com.welredor.android.engine.model.Environment
import com.welredor.android.engine.model.Event
import com.welredor.android.engine.model.QueryState
import java.io.Closeable

internal interface QueryEngine : Closeable {

    fun setEnvironment(environment: Environment)

    fun updateEnvironment(environment: Environment)

    fun clearEnvironment(environment: Environment)

    fun subscribe(stateChange: (String) -> Unit, errors: (String) -> Unit)

    fun loadScript(script: String)

    fun addEvents(events: List<Event>)

    fun evaluateScript(script: String): Any

    fun restoreLegacyState(legacyState: Map<String, QueryState.StateSyncQueryState>)

    /**
     * Builds one string from both the current state and the last-sent state.
     */
    fun computeExternalState(
        stateMap: Map<String, QueryState.StateSyncQueryState>,
        lastSentState: Map<String, QueryState.StateSyncQueryState>
    ): String

    fun getStateSnapshot(): Pair<String, String>

    fun restoreState(internalState: Map<String, QueryState.StateSyncQueryState>)

    fun processEvents(events: List<Event>)

    /**
     * Maps one external state string to another.
     */
    fun migrateState(externalState: String): String

    fun getSegments(): Set<String>

}

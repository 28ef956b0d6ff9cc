/*
 * Holds one user's evaluation state: a scope where loadScript defines the script's functions, the
 * events gathered so far, the current environment and the last query states. Only
 * updateEnvironment and processEvents run the script, and only while an environment is set;
 * setEnvironment, addEvents and restoreState change the inputs or states without a run. The
 * callbacks given to subscribe do nothing until it is called.
 */
package com.welredor.android.rhinoengine

import com.welredor.android.engine.EngineHandle2
import com.welredor.android.engine.QueryEngine
import com.welredor.android.engine.model.Environment
import com.welredor.android.engine.model.Event
import com.welredor.android.engine.model.QueryState
import org.json.JSONArray
import org.json.JSONObject
import org.mozilla.javascript.Context
import org.mozilla.javascript.ScriptableObject

/**
 * Runs the workspace's query script in Rhino. The script defines `query(events, environment)`,
 * which gives each query's key and whether the user is in it; the engine evaluates it over the
 * session's events and reports the states as JSON whenever they change. Data crosses into the
 * script as JSON. Rhino runs interpreted, the only mode that a device can load.
 */
internal class RhinoQueryEngine : QueryEngine, EngineHandle2 {
    /**
     * Made once and reused by each evaluate call, so functions a loaded script defines stay
     * visible to later evaluations.
     */
    private val scope: ScriptableObject = withContext { it.initStandardObjects() }
    private val events = mutableListOf<Event>()
    private var environment: Environment? = null
    private var states: Map<String, Boolean> = emptyMap()
    private var stateChange: (String) -> Unit = {}
    private var errors: (String) -> Unit = {}

    /**
     * Enters a Rhino context on the current thread and exits it even when the block throws;
     * optimizationLevel -1 is set again on every entry.
     */
    private fun <T> withContext(block: (Context) -> T): T {
        val context = Context.enter()
        return try {
            context.optimizationLevel = -1
            block(context)
        } finally {
            Context.exit()
        }
    }

    private fun evaluate(script: String): Any? = withContext { it.evaluateString(scope, script, "query", 1, null) }

    override fun setEnvironment(environment: Environment) {
        this.environment = environment
    }

    override fun updateEnvironment(environment: Environment) {
        this.environment = environment
        evaluateQueries()
    }

    /** Forgets the user of that environment: their data and the events so far. */
    override fun clearEnvironment(environment: Environment) {
        // Only an environment equal to the current one clears it; any other leaves both the
        // environment and the events as they are.
        if (this.environment != environment) return
        this.environment = null
        events.clear()
    }

    override fun subscribe(stateChange: (String) -> Unit, errors: (String) -> Unit) {
        this.stateChange = stateChange
        this.errors = errors
    }

    override fun loadScript(script: String) {
        evaluate(script)
    }

    override fun addEvents(events: List<Event>) {
        this.events += events
    }

    override fun evaluateScript(script: String): Any = evaluate(script).toString()

    override fun restoreLegacyState(legacyState: Map<String, QueryState.StateSyncQueryState>) = restoreState(legacyState)

    /**
     * Keeps only the queries whose active flag differs from the last sent state, including queries
     * never sent: with a=true, b=false and last sent a=true, the result is {"b":false}.
     */
    override fun computeExternalState(
        stateMap: Map<String, QueryState.StateSyncQueryState>,
        lastSentState: Map<String, QueryState.StateSyncQueryState>,
    ): String = JSONObject(
        stateMap.filter { (key, state) -> lastSentState[key]?.active != state.active }.mapValues { it.value.active },
    ).toString()

    /**
     * The first string holds every state and the second only the active ones: a=true, b=false give
     * {"a":true,"b":false} and {"a":true}.
     */
    override fun getStateSnapshot(): Pair<String, String> = statesJson() to JSONObject(states.filterValues { it }).toString()

    /**
     * Replaces the states without running the script, so no stateChange is sent; the next
     * evaluation is compared against these states.
     */
    override fun restoreState(internalState: Map<String, QueryState.StateSyncQueryState>) {
        states = internalState.mapValues { it.value.active }
    }

    override fun processEvents(events: List<Event>) {
        this.events += events
        evaluateQueries()
    }

    /**
     * Rebuilds the JSON with every key; getBoolean throws a JSONException when a value cannot be
     * read as a boolean.
     */
    override fun migrateState(externalState: String): String =
        JSONObject(externalState).let { json -> JSONObject(json.keys().asSequence().associateWith { json.getBoolean(it) }).toString() }

    override fun getSegments(): Set<String> = states.filterValues { it }.keys

    override fun close() {
        events.clear()
        environment = null
    }

    /** Runs the script's queries over the events; a change of any state is reported. */
    private fun evaluateQueries() {
        // Without an environment nothing is evaluated and no callback fires, so events added
        // before a session starts wait for the next run.
        val environment = environment ?: return
        val newStates = try {
            // Events and environment are serialised to JSON, quoted as JavaScript string literals
            // and parsed inside the script, so only strings cross into Rhino; the whole event list
            // goes in on every run.
            val result = evaluate("JSON.stringify(query(JSON.parse(${JSONObject.quote(eventsJson())}), JSON.parse(${JSONObject.quote(environmentJson(environment))})))")
            // The script must return an object of booleans; any other shape throws into the catch
            // below.
            val json = JSONObject(result.toString())
            json.keys().asSequence().associateWith { json.getBoolean(it) }
        } catch (e: Exception) {
            // On failure the error callback gets the message and the previous states stay.
            errors(e.message ?: e.javaClass.simpleName)
            return
        }
        // Compared as maps, so a run that gives the same states sends nothing.
        if (newStates != states) {
            states = newStates
            stateChange(statesJson())
        }
    }

    private fun statesJson() = JSONObject(states).toString()

    private fun eventsJson() = JSONArray(events.map { event ->
        JSONObject()
            .put("name", event.name)
            .put("properties", JSONObject(event.properties))
            .put("time", event.time)
            .put("sessionId", event.sessionId)
            .put("visitId", event.visitId)
    }).toString()

    /**
     * thirdParty and lookalike are maps of lists, each list written as a JSON array.
     */
    private fun environmentJson(environment: Environment) = JSONObject()
        .put("userId", environment.userId)
        .put("sessionId", environment.sessionId)
        .put("thirdParty", JSONObject(environment.thirdParty.mapValues { JSONArray(it.value) }))
        .put("segments", JSONArray(environment.segments))
        .put("lookalike", JSONObject(environment.lookalike.mapValues { JSONArray(it.value) }))
        .toString()
}

package com.welredor.android.rhinoengine

import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.welredor.android.engine.EngineFactory
import com.welredor.android.engine.EngineHandle
import com.welredor.android.engine.model.Environment
import com.welredor.android.engine.model.Event
import com.welredor.android.engine.model.LookalikeData
import com.welredor.android.engine.model.QueryState
import com.welredor.android.engine.model.segmentNumbers
import com.welredor.android.errorreporting.ErrorReporter
import com.welredor.android.logging.Logger
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.subjects.BehaviorSubject
import java.io.Closeable

/**
 * A user's session in the query engine: the script, the events so far and the user's data go in,
 * and the query states and segments come out, each emission paired with the user id. Every call
 * is to be made on [prepare]'s thread.
 */
internal class RhinoSyncEngine(
    moshi: Moshi,
    engineFactory: EngineFactory,
    private val errorReporter: ErrorReporter,
    private val logger: Logger,
    optimisedRhinoChance: Int,
) : EngineHandle, Closeable {
    private val engine = engineFactory.createEngine(optimisedRhinoChance)
    private val scheduler = engineFactory.getInitialisation()
    private val statesAdapter = moshi.adapter<Map<String, Boolean>>(
        Types.newParameterizedType(Map::class.java, String::class.java, java.lang.Boolean::class.java),
    )
    private val states = BehaviorSubject.create<Pair<String, Map<String, QueryState.StateSyncQueryState>>>()
    private var environment: Environment? = null
    private val userId: String
        get() = environment?.userId.orEmpty()

    init {
        engine.subscribe(
            { json ->
                val queryStates = parse(json)
                logger.d { "Query states of $userId: $queryStates" }
                states.onNext(userId to queryStates)
            },
            { message -> errorReporter.report("Query script failed", IllegalStateException(message)) },
        )
    }

    /** The query states of the current user, each time they change. */
    override val stateSyncStream: Observable<Pair<String, Map<String, QueryState.StateSyncQueryState>>> = states.hide()

    override val stateStream: Observable<Pair<String, Map<String, QueryState>>> = stateSyncStream.map { it }

    override fun getListStateStream(): Observable<Pair<String, List<Int>>> =
        stateSyncStream.map { (user, queryStates) -> user to queryStates.segmentNumbers() }

    override fun prepare(): Scheduler = scheduler

    override fun loadScript(script: String) = engine.loadScript(script)

    /** The events that the user had before this session; they count once the session starts. */
    override fun addCachedEvents(cachedEvents: List<Event>) = engine.addEvents(cachedEvents)

    override fun restoreState(internal: Map<String, QueryState.StateSyncQueryState>) = engine.restoreState(internal)

    override fun restoreLegacyState(legacyState: Map<String, QueryState.StateSyncQueryState>) =
        engine.restoreLegacyState(legacyState)

    override fun computeExternalState(
        queryState: Map<String, QueryState.StateSyncQueryState>,
        lastSentState: Map<String, QueryState.StateSyncQueryState>,
    ): String = engine.computeExternalState(queryState, lastSentState)

    override fun getStateSnapshot(): Pair<Map<String, QueryState.StateSyncQueryState>, String> =
        engine.getStateSnapshot().let { (states, external) -> parse(states) to external }

    /** The states that the external state gives; evaluated, they are run over the events at once. */
    override fun updateExternalState(externalState: String, evaluate: Boolean): String {
        val migrated = engine.migrateState(externalState)
        engine.restoreState(parse(migrated))
        if (evaluate) environment?.let {
            engine.updateEnvironment(it)
            val current = userId to parse(engine.getStateSnapshot().first)
            if (states.value != current) states.onNext(current)
        }
        return migrated
    }

    /**
     * A new user's session, from the external state given rather than from stored states; the
     * previous user's events are dropped.
     */
    override fun initialiseSession(
        userId: String,
        sessionId: String,
        externalQueryState: String,
        thirdParty: Map<String, List<String>>,
        segments: Set<String>,
        lookalike: LookalikeData,
    ) {
        environment?.let(engine::clearEnvironment)
        updateExternalState(externalQueryState, false)
        resumeSession(userId, sessionId, thirdParty, segments, lookalike)
    }

    /** Starts the user's session: the queries run over the events so far, with the user's data. */
    override fun resumeSession(
        userId: String,
        sessionId: String,
        thirdParty: Map<String, List<String>>,
        segments: Set<String>,
        lookalike: LookalikeData,
    ) {
        start(Environment(userId, sessionId, thirdParty, segments, lookalike))
        // A user whose states did not change still gets them, so that callers waiting for this
        // user's segments go on.
        if (states.value?.first != userId) states.onNext(userId to parse(engine.getStateSnapshot().first))
    }

    /** Replays the cached events into states restored from a legacy session. */
    override fun startSessionFromEvents(
        userId: String,
        sessionId: String,
        thirdParty: Map<String, List<String>>,
        segments: Set<String>,
        lookalike: LookalikeData,
    ) = resumeSession(userId, sessionId, thirdParty, segments, lookalike)

    /** The current session ends; the user's next events count under the given session. */
    override fun closeSession(userId: String, sessionId: String) {
        environment = environment?.copy(userId = userId, sessionId = sessionId)?.also(engine::setEnvironment)
    }

    override fun updateUserData(
        userId: String,
        thirdParty: Map<String, List<String>>,
        lookalike: LookalikeData,
        segments: Set<String>,
    ) {
        environment?.let { start(it.copy(userId = userId, thirdParty = thirdParty, lookalike = lookalike, segments = segments)) }
    }

    private fun start(environment: Environment) {
        this.environment = environment
        engine.updateEnvironment(environment)
    }

    private fun parse(json: String) = statesAdapter.fromJson(json).orEmpty().mapValues { QueryState.StateSyncQueryState(it.value) }

    override fun pushEvents(events: List<Event>) = engine.processEvents(events)

    override fun close() = engine.close()
}

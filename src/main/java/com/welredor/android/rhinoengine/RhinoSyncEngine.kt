package com.welredor.android.rhinoengine

import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.welredor.android.engine.EngineFactory
import com.welredor.android.engine.EngineLifecycle
import com.welredor.android.engine.EventSink
import com.welredor.android.engine.ListStateSource
import com.welredor.android.engine.QueryStateSource
import com.welredor.android.engine.model.Environment
import com.welredor.android.engine.model.Event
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
) : EventSink, EngineLifecycle, ListStateSource, QueryStateSource, Closeable {
    private val engine = engineFactory.createEngine(optimisedRhinoChance)
    private val scheduler = engineFactory.getInitialisation()
    private val statesAdapter = moshi.adapter<Map<String, Boolean>>(
        Types.newParameterizedType(Map::class.java, String::class.java, java.lang.Boolean::class.java),
    )
    private val states = BehaviorSubject.create<Pair<String, Map<String, QueryState.StateSyncQueryState>>>()
    private var userId = ""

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
    val queryStatesObservable: Observable<Pair<String, Map<String, QueryState.StateSyncQueryState>>> = states.hide()

    override val stateStream: Observable<Pair<String, Map<String, QueryState>>> = queryStatesObservable.map { it }

    override fun getListStateStream(): Observable<Pair<String, List<Int>>> =
        queryStatesObservable.map { (user, queryStates) -> user to queryStates.segmentNumbers() }

    override fun prepare(): Scheduler = scheduler

    fun updateScript(script: String) = engine.loadScript(script)

    /** The events that the user had before this session; they count once the session starts. */
    fun updateEvents(events: List<Event>) = engine.addEvents(events)

    fun updateQueryStates(queryStates: Map<String, QueryState.StateSyncQueryState>) = engine.restoreState(queryStates)

    /** Starts the user's session: the queries run over the events so far, with the user's data. */
    fun start(userId: String, sessionId: String, thirdParty: Map<String, List<String>>, segments: Set<String>) {
        this.userId = userId
        engine.updateEnvironment(Environment(userId, sessionId, thirdParty, segments))
        // A user whose states did not change still gets them, so that callers waiting for this
        // user's segments go on.
        if (states.value?.first != userId) states.onNext(userId to parse(engine.getStateSnapshot().first))
    }

    private fun parse(json: String) = statesAdapter.fromJson(json).orEmpty().mapValues { QueryState.StateSyncQueryState(it.value) }

    override fun pushEvents(events: List<Event>) = engine.processEvents(events)

    override fun close() = engine.close()
}

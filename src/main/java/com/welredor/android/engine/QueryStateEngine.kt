/*
 * Builds a script engine when the task runs and waits briefly for identity aliases. It then loads
 * the engine with the latest script, the stored query states, cached events, third-party data,
 * lookalikes and user segments for the current session, converting legacy event-sync state to
 * state-sync state when some is stored. After that, one merged Completable keeps the engine up to
 * date as scripts, sessions and user data change. The same Completable persists every state the
 * engine emits and republishes it through the shared BehaviorSubject. Engine work is moved onto
 * the scheduler from `engine.prepare()`, while storing and republishing run on the computation
 * scheduler.
 */
package com.welredor.android.engine

import arrow.core.Either
import arrow.core.Tuple10
import arrow.core.Tuple4
import arrow.core.Tuple5
import arrow.core.Tuple6
import com.welredor.android.common.FetchTimeRepository
import com.welredor.android.common.logFailure
import com.welredor.android.common.logSuccess
import com.welredor.android.common.pairwise
import com.welredor.android.config.ConfigProvider
import com.welredor.android.context.ContextTypes
import com.welredor.android.engine.model.LookalikeData
import com.welredor.android.engine.model.QueryState
import com.welredor.android.engine.model.asQueryState
import com.welredor.android.engine.model.segmentNumbers
import com.welredor.android.errorreporting.ErrorReporter
import com.welredor.android.event.EventProcessor
import com.welredor.android.event.EventStore2
import com.welredor.android.event.SessionIdProvider
import com.welredor.android.event.UserIdAndSessionId
import com.welredor.android.event.db.EventDao
import com.welredor.android.event.db.model.EventEntity
import com.welredor.android.event.db.model.toEvent
import com.welredor.android.identify.AliasIdentifier
import com.welredor.android.identify.AliasPropertiesPublisher
import com.welredor.android.identify.db.model.AliasEntity
import com.welredor.android.logging.Logger
import com.welredor.android.lookalike.LookalikeProvider
import com.welredor.android.metrics.Metric
import com.welredor.android.metrics.MetricReporter
import com.welredor.android.network.NetworkConnectivityProvider
import com.welredor.android.rhinoengine.RhinoSyncEngine
import com.welredor.android.state.LegacyStateSynchroniser
import com.welredor.android.state.StateSynchroniser
import com.welredor.android.thirdparty.ThirdPartyDataSource
import com.welredor.android.thirdparty.ThirdPartySegmentsSynchronizer
import com.squareup.moshi.Moshi

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.Single
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.Singles
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

/**
 * Third-party values are compared with map equality when `observeSegmentsSync` filters out
 * repeats, so two maps with equal contents count as no change.
 */
internal typealias SegmentData = Map<String, List<String>> // Third party data

// Legacy (event sync) query states on the left, state sync query states on the right
private typealias QueryStatesEither = Either<Map<String, QueryState.EventSyncQueryState>, Map<String, QueryState.StateSyncQueryState>>

/**
 * Carries the zipped inputs from `engineTransformer` to `initialiseEngine`. Both sides build or
 * destructure it by position, so the order of the ten fields must match in both places.
 */
private typealias LookalikeQueryJoinData = Tuple10<
        String, // script
        UserIdAndSessionId, // user id and session id
        QueryStatesEither, // query states
        List<EventEntity>, // user events
        List<Long>, // ids of the events to delete
        SegmentData, // third party data
        LookalikeData, // lookalikes
        Pair<String, Set<String>>, // user id and segments
        Boolean, // online status
        Int?> // events cache size limit

/**
 * Acts as a `SyncTask`: `run` creates and drives one engine for as long as it is subscribed, and
 * `queryStates` exposes the states that engine produces. The constructor supplies every store,
 * provider and processor the engine reads from or writes to, and `optimisedRhinoChance` is passed
 * on unchanged to each `RhinoSyncEngine` it creates.
 */
internal class QueryStateEngine(
    private val moshi: Moshi,
    private val queryStatesSubject: io.reactivex.subjects.BehaviorSubject<Pair<String, Map<String, QueryState>>>,
    private val sessionIdProvider: SessionIdProvider,
    private val scriptProvider: ScriptProvider,
    private val configProvider: ConfigProvider,
    private val stateSynchroniser: StateSynchroniser,
    private val legacyStateSynchroniser: LegacyStateSynchroniser,
    private val eventProcessor: EventProcessor,
    private val segmentEventProcessor: EventStore2,
    private val lookalikeProvider: LookalikeProvider,
    private val thirdPartyDataProcessor: ThirdPartyDataSource,
    private val thirdPartyDataEventProcessor: ThirdPartySegmentsSynchronizer,
    private val eventDao: EventDao,
    private val aliasPublisher: AliasIdentifier,
    private val aliasPropertiesPublisher: AliasPropertiesPublisher,
    private val queryStateRepository: FetchTimeRepository<Pair<String, Map<String, QueryState.StateSyncQueryState>>>,
    private val legacyQueryStateRepository: FetchTimeRepository<Pair<String, Map<String, QueryState.EventSyncQueryState>>>,
    private val externalStateRepository: FetchTimeRepository<Pair<String, String>>,
    private val networkConnectivityProvider: NetworkConnectivityProvider,
    private val metricTracker: MetricReporter,
    private val errorReporter: ErrorReporter,
    private val logger: Logger,
    private val engineFactory: EngineFactory,
    private val optimisedRhinoChance: Int
) : SyncTask {

    // Hides the subject so that callers can only observe it. Only `observeEventCache` pushes
    // values into it.
    private val queryStatesObservable: Observable<Pair<String, Map<String, QueryState>>> = queryStatesSubject.hide()

    // Waits for the aliases first, then merges engine creation with third-party sync and alias
    // publishing so that they run together. Only engines reach `engineTransformer`, and an error
    // from any merged source ends the whole run.
    override fun run(): Completable = waitForIdentify().flatMapCompletable { aliases ->
        val createEngine = createEngine()
        val thirdPartyDataSource = thirdPartyDataProcessor.sync().toObservable<EngineHandle>()
        val publishAliases = aliasPublisher.publishAliases(aliases).toObservable<EngineHandle>()
        val publishAliasesToProperties = aliasPropertiesPublisher.publish().toObservable<EngineHandle>()

        Observable.merge(createEngine, thirdPartyDataSource, publishAliases, publishAliasesToProperties)
            .doOnNext { logger.d { "Created engine..." } }
            .compose(engineTransformer())
            .doOnNext { logger.d { "Initialized engine..." } }
            .flatMapCompletable { engineTuple ->
                val (engine, tpd, lookalikes, segments) = engineTuple

                // Deferring builds the inner streams at subscription time, so the query states
                // read below for `syncQuerySegments` are the ones stored after `initialiseEngine`
                // has run. The merged Completable fails as soon as any inner stream fails and
                // completes only when all of them have completed.
                Completable.defer {
                    Completable.mergeArray(
                        observeEventCache(engine),
                        observeScript(engine, engine),
                        observeUserSessionChanges(engine, engine),
                        observeQueryStates(engine),
                        stateSynchroniser.synchronise(engine, engine, engine),
                        legacyStateSynchroniser.synchronise(),
                        eventProcessor.trackEvents(engine, engine, engine),
                        segmentEventProcessor.syncQueryStates(object : QueryStateSource {
                            // Exposes the engine's state-sync stream to the segment processor as a
                            // `QueryStateSource`, passing each user id and state map through as a
                            // new pair.
                            override val stateStream: Observable<Pair<String, Map<String, QueryState>>> =
                                engine.stateSyncStream.map { Pair(it.first, it.second) }
                        }),
                        thirdPartyDataEventProcessor.syncQuerySegments(
                            queryStateRepository.get()
                                ?.let { (userId, queryStates) -> userId to queryStates.segmentNumbers() }
                                ?: ("" to emptyList()),
                            engine
                        ),
                        observeSegmentsSync(engine, engine, tpd, lookalikes, segments)
                    )
                }
            }
    }

    // Waits one second, then asks for the aliases with a five-second limit. A timeout or error
    // yields an empty list, so `run` always continues, at worst with no aliases.
    private fun waitForIdentify(): Single<List<AliasEntity>> =
        Single.timer(1, TimeUnit.SECONDS)
            .flatMap {
                // The timeout counts only from the moment the aliases are requested, so the total
                // wait can reach about six seconds.
                aliasPublisher.getAliases()
                    .timeout(5000L, TimeUnit.MILLISECONDS)
                    .onErrorReturnItem(emptyList())
            }

    // For each engine, reads the first session and then gathers every input the engine needs. It
    // zips them, initialises the engine on its own scheduler and emits the engine together with
    // the third-party data, lookalikes and segments it was started with. `flatMapSingle` handles
    // each engine on its own, and any failure in gathering or initialising fails `run`.
    private fun engineTransformer() =
        ObservableTransformer<EngineHandle, Tuple4<EngineHandle, SegmentData, LookalikeData, Pair<String, Set<String>>>> { upstream ->
            upstream.flatMapSingle { engine ->
                sessionIdProvider.sessionIdObservable()
                    .firstOrError()
                    .flatMap { session ->
                        val script = scriptProvider.latestScriptStream
                            .firstOrError()
                            .logFailure(logger, "fetching script")
                            .logSuccess(logger) { "Fetched segment information" }

                        // `doOnSuccess` runs before `flatMap`, so the query states and events are
                        // handed to the segment processor before its user segments are read.
                        val events = getEventsAndQueryStates(session.userId)
                            .doOnSuccess { storeEventsAndSegments(session, it) }
                            .flatMap { fetchEventsAndDelete(it) }

                        // Each source contributes only its first value. A source that completes
                        // without a value fails the zip, and one that never emits holds back
                        // initialisation.
                        val tpd = thirdPartyDataProcessor.observeThirdPartyData().firstOrError()
                        val lookalikes = lookalikeProvider.lookalikeData().firstOrError()
                        // Every status other than NOT_CONNECTED counts as online, including any
                        // unknown one.
                        val isOnline = networkConnectivityProvider.observe()
                            .firstOrError()
                            .map { status -> status != NetworkConnectivityProvider.Status.NOT_CONNECTED }
                        // The cache size limit may be null and is carried along in the tuple
                        // without being checked here.
                        val eventsLimit = configProvider.observeConfiguration().firstOrError().map { it.eventsCacheSizeLimit }

                        // Waits for all six values. The session captured above is added to the
                        // tuple so that the engine starts with the same user the events were
                        // loaded for.
                        Singles.zip(
                            script,
                            events,
                            tpd,
                            lookalikes,
                            isOnline,
                            eventsLimit) {
                                scriptString,
                                eventsTuple,
                                thirdPartyData,
                                lookalikeData,
                                isConnected,
                                eventsCacheSizeLimit ->

                            val (queryStateData, userEvents, idsToDelete, segments) = eventsTuple

                            // Field order must match `LookalikeQueryJoinData`, because
                            // `initialiseEngine` and the map below destructure it by position.
                            Tuple10(
                                scriptString,
                                session,
                                queryStateData,
                                userEvents,
                                idsToDelete,
                                thirdPartyData,
                                lookalikeData,
                                segments,
                                isConnected,
                                eventsCacheSizeLimit
                            )
                        }
                            .observeOn(engine.prepare())
                            .doOnSuccess { initialiseEngine(engine, it) }
                    }
                    .observeOn(Schedulers.computation())
                    .map { (_, _, _, _, _, tpd, lookalikes, segments, _, _) ->
                        Tuple4(engine, tpd, lookalikes, segments)
                    }
            }
        }

    // Runs on the engine's scheduler. It loads the script and the cached events, then either
    // restores state-sync state directly or migrates legacy state, and finally resumes the
    // session. The timing of the whole block is reported as `initialisationTaskDuration`.
    private fun initialiseEngine(
        engine: EngineHandle,
        data: LookalikeQueryJoinData
    ) {
        // The last tuple field, the cache size limit, is not taken here.
        val (script, session, queryStateData, userEvents, idsToDelete, thirdPartyData, lookalikeData, segments, isConnected, _) = data

        metricTracker.measure({
            // The script is loaded before events and state are added, and both branches below rely
            // on that order.
            engine.loadScript(script)
            engine.addCachedEvents(userEvents.map { it.toEvent() })

            when (queryStateData) {
                is Either.Right -> {
                    // For the Right branch, restores the stored states and then the external state
                    // stored for this user. If the user has no stored external state, "{}" is
                    // used, as `currentUserSegmentId` shows.
                    engine.restoreState(queryStateData.value)
                    engine.updateExternalState(currentUserSegmentId(session.userId), false)

                    engine.resumeSession(
                        session.userId,
                        session.sessionId,
                        thirdPartyData,
                        segments.second,
                        lookalikeData
                    )
                }

                is Either.Left -> {
                    // Migrates the legacy query states to state sync ones
                    val legacyQueryStates = queryStateData.value

                    // Migration first loads the legacy states converted with `asQueryState` and
                    // then replays the kept context events to start the session. Each step is
                    // timed under its own metric.
                    metricTracker.measure(
                        { engine.restoreLegacyState(legacyQueryStates.mapValues { it.value.asQueryState() }) },
                        Metric.Companion::directStateMigration
                    )

                    metricTracker.measure(
                        {
                            engine.startSessionFromEvents(
                                session.userId,
                                session.sessionId,
                                thirdPartyData,
                                segments.second,
                                lookalikeData
                            )
                        },
                        Metric.Companion::cacheReplayMigration
                    )

                    // Takes the merged states and external state from the engine. These values are
                    // persisted and also used to restart the engine below, so the stored state and
                    // the engine's state start out the same.
                    val (mergedQueryStates, externalState) = metricTracker.measure(
                        { engine.getStateSnapshot() },
                        Metric.Companion::mergeStatesMigration
                    )

                    // Storing and deleting happen after the snapshot and before the legacy entry
                    // is cleared. If any of these calls throws, the legacy entry stays in place
                    // for a later run.
                    legacyStateSynchroniser.migrate(session.userId, externalState)
                    externalStateRepository.store(session.userId to externalState)
                    queryStateRepository.store(session.userId to mergedQueryStates)

                    // Holds only the non-context event ids collected in the Left branch of
                    // `getEventsAndQueryStates`.
                    eventDao.deleteEvents(idsToDelete)

                    // Clears the legacy entry. `getEventsAndQueryStates` takes the legacy path
                    // only when this repository returns a pair for the current user.
                    legacyQueryStateRepository.store(null)

                    // Restarts from the merged snapshot so that the engine goes on with exactly
                    // the state that was just persisted.
                    engine.restoreState(mergedQueryStates)
                    engine.updateExternalState(externalState, false)

                    engine.resumeSession(
                        session.userId,
                        session.sessionId,
                        thirdPartyData,
                        segments.second,
                        lookalikeData
                    )
                }
            }
        }) { Metric.initialisationTaskDuration(it) }

        // Recorded once per initialisation, whichever branch ran, together with whether the device
        // was online.
        metricTracker.record(Metric.initialisation(isConnected))

        // Reports the size of the stored state after initialisation. In the Left branch that
        // includes the states persisted above.
        trackQueryStatesSize()
    }

    // Both branches hold a map of query states, so the segment processor receives the legacy or
    // state-sync map as it is, along with the loaded events for that user.
    private fun storeEventsAndSegments(session: UserIdAndSessionId, tuple: Triple<QueryStatesEither, List<EventEntity>, List<Long>>) {
        val queryStates = when (val eventOrStateQueries = tuple.first) {
            is Either.Right -> eventOrStateQueries.value
            is Either.Left -> eventOrStateQueries.value
        }

        segmentEventProcessor.storeQueryState(
            session.userId,
            queryStates
        )
        segmentEventProcessor.storeEvents(session.userId, tuple.second.asSequence())
    }

    // Keeps the loaded triple and adds the segment processor's first user-segments pair. Nothing
    // is deleted here, since the ids are only passed along.
    private fun fetchEventsAndDelete(tuple: Triple<QueryStatesEither, List<EventEntity>, List<Long>>): Single<Tuple4<QueryStatesEither, List<EventEntity>, List<Long>, Pair<String, Set<String>>>> {
        val (queryStates, userEvents, idsToDelete) = tuple

        return segmentEventProcessor.observeUserSegments().firstOrError().map { segmentInfo ->
            Tuple4(queryStates, userEvents, idsToDelete, segmentInfo)
        }
    }

    // Legacy states take priority when they are stored for the current user. Otherwise the
    // state-sync map stored for this user is used, or an empty map. States stored under a
    // different user id are ignored by both checks.
    private fun getEventsAndQueryStates(currentUserId: String): Single<Triple<QueryStatesEither, List<EventEntity>, List<Long>>> =
        Single.fromCallable<QueryStatesEither> {
            val legacyQueryStates = legacyQueryStateRepository.get()
                ?.takeIf { it.first == currentUserId }
                ?.second

            if (legacyQueryStates != null) {
                // The Left branch keeps only events whose client type is a known context type. The
                // ids of all other events are collected for later deletion in `initialiseEngine`.
                Either.Left(legacyQueryStates)
            } else {
                // The Right branch keeps all processed events and collects nothing for deletion.
                Either.Right(
                    queryStateRepository.get()
                        ?.takeIf { it.first == currentUserId }
                        ?.second ?: emptyMap()
                )
            }
        }.flatMap<Triple<QueryStatesEither, List<EventEntity>, List<Long>>> { queryStateData ->
            when (queryStateData) {
                is Either.Right -> eventDao.processedEvents(currentUserId)
                    .map { allEvents ->
                        Triple(
                            queryStateData,
                            allEvents,
                            emptyList()
                        )
                    }

                is Either.Left -> eventDao.processedEvents(currentUserId)
                    .map { allEvents ->
                        // Events of a known client context are kept, the ids of all others are collected for deletion
                        allEvents.fold(Pair(ArrayList<EventEntity>(), ArrayList<Long>())) { (eventAccumulator, idsToDeleteAccumulator), event ->
                            if (isContextEvent(event)) {
                                // `apply` adds to the same list and returns it, so the fold reuses
                                // its two lists and only builds a new pair at each step.
                                eventAccumulator.apply { add(event) } to idsToDeleteAccumulator
                            } else {
                                eventAccumulator to idsToDeleteAccumulator.apply { add(event.id) }
                            }
                        }
                    }
                    .map { (contextEvents, idsToDelete) ->
                        Triple(queryStateData, contextEvents, idsToDelete)
                    }
            }
        }

    // Returns the stored external-state string only when it belongs to the given user. A different
    // or null user id, or nothing stored, gives "{}".
    fun currentUserSegmentId(currentUserId: String?): String =
        externalStateRepository.get()
            ?.takeIf { it.first == currentUserId }
            ?.second ?: "{}"

    // A missing `client` property, or one that is not a map, makes the looked-up type null. Such
    // an event counts only if some ContextTypes value equals null.
    fun isContextEvent(event: EventEntity): Boolean {
        val client = event.properties["client"] as? Map<*, *>
        return ContextTypes.values().map { it.value }.contains(client?.get("type"))
    }

    /**
     * A new RhinoSyncEngine is built for each subscription, and RhinoSyncEngine::close is the
     * release step given to Observable.using, which runs it once the subscription ends.
     */
    private fun createEngine(): Observable<EngineHandle> =
        Observable.using(
            { RhinoSyncEngine(moshi, engineFactory, errorReporter, logger, optimisedRhinoChance) },
            { Observable.just<EngineHandle>(it).concatWith(Observable.never()) },
            RhinoSyncEngine::close
        )

    // Pushes later third-party, lookalike and segment changes into the engine. `combineLatest`
    // emits only after all three sources have a value. The seed with the start-up values is
    // dropped by `skip(1)`, and `distinctUntilChanged` also drops a first combined triple equal to
    // that seed. So if the sources first report exactly what the engine started with,
    // `updateUserData` is not called until one of them changes.
    fun observeSegmentsSync(
        engine: SessionEngine,
        engineScheduler: EngineLifecycle,
        tpd: SegmentData,
        lookalikes: LookalikeData,
        userIdAndSegments: Pair<String, Set<String>>
    ): Completable =
        Observables.combineLatest(
            thirdPartyDataProcessor.observeThirdPartyData(),
            lookalikeProvider.lookalikeData(),
            segmentEventProcessor.observeUserSegments()
        )
            // seeded with the values the engine was started with, so only later changes reach the engine
            .startWith(Triple(tpd, lookalikes, userIdAndSegments))
            .distinctUntilChanged()
            .skip(1)
            .observeOn(engineScheduler.prepare())
            .doOnNext { (latestTpd, latestLookalikes, latestUserIdAndSegments) ->
                engine.updateUserData(
                    latestUserIdAndSegments.first,
                    latestTpd,
                    latestLookalikes,
                    latestUserIdAndSegments.second
                )
            }
            .ignoreElements()

    // Pairs each session with the one before it and flags whether the user id changed. `switchMap`
    // drops the pending data load for an older session once a newer one arrives.
    fun observeUserSessionChanges(engine: SessionEngine, engineScheduler: EngineLifecycle): Completable =
        sessionIdProvider.sessionIdObservable()
            .pairwise()
            .map { (previous, current) -> current to (current.userId != previous.userId) }
            .switchMap { (userIdAndSessionId, userChanged) ->
                val tpd = thirdPartyDataProcessor.observeThirdPartyData().firstOrError()
                // The third-party data, lookalikes and online status are read again for every
                // session change, so the engine gets current values rather than the ones it
                // started with.
                val lookalikes = lookalikeProvider.lookalikeData().firstOrError()
                val isOnline = networkConnectivityProvider.observe()
                    .firstOrError()
                    .map { status -> status != NetworkConnectivityProvider.Status.NOT_CONNECTED }

                Singles.zip(tpd, lookalikes, isOnline) { thirdPartyData,
                                                         lookalikeData,
                                                         isConnected ->
                    Tuple5(
                        userIdAndSessionId,
                        userChanged,
                        thirdPartyData,
                        lookalikeData,
                        isConnected
                    )
                }
                    .toObservable()
                    .distinctUntilChanged()
                    .observeOn(engineScheduler.prepare())
                    .doOnNext { tuple ->
                        val (session, userHasChanged, thirdPartyData, lookalikeData, isConnected) = tuple
                        // For a new user, the segment processor's stored events for that user are
                        // replaced with an empty sequence. The engine is then initialised with an
                        // empty "{}" external state and no segments, and the timing and online
                        // status are recorded as a fresh initialisation.
                        if (userHasChanged) {
                            logger.d { "StateSyncManager - update user" }

                            segmentEventProcessor.storeEvents(
                                session.userId,
                                emptySequence()
                            )

                            metricTracker.measure(
                                {
                                    engine.initialiseSession(
                                        session.userId,
                                        session.sessionId,
                                        "{}",
                                        thirdPartyData,
                                        emptySet(),
                                        lookalikeData
                                    )
                                },
                                {
                                    Metric.initialisationTaskDuration(it)
                                })


                            metricTracker.record(Metric.initialisation(isConnected))
                        } else {
                            logger.d { "StateSyncManager - update session" }
                            // For the same user with a new session, only `closeSession` is called,
                            // with the new session id.
                            engine.closeSession(
                                session.userId,
                                session.sessionId
                            )
                        }
                    }
            }
            .ignoreElements()

    // Forwards every state the engine emits into the shared subject on the computation scheduler.
    // That subject is what `queryStates` exposes.
    fun observeEventCache(queryStateProvider: StateSyncSource): Completable =
        queryStateProvider
            .stateSyncStream
            .observeOn(Schedulers.computation())
            .doOnNext {
                queryStatesSubject.onNext(it)
            }
            .ignoreElements()

    // Skips the current script because `engineTransformer` already loaded the first one. For every
    // later script it rebuilds the engine from persisted data: processed events, the state stored
    // for the current user, the external state, the segments and a resumed session.
    // `switchMapSingle` drops the loading work for a script once a newer script arrives.
    fun observeScript(engine: SessionEngine, engineScheduler: EngineLifecycle): Completable =
        scriptProvider.latestScriptStream
            .skip(1)
            .switchMapSingle { script ->
                val events = sessionIdProvider.sessionIdObservable()
                    .firstOrError()
                    .flatMap { userIdAndSessionId ->
                        eventDao.processedEvents(userIdAndSessionId.userId)
                            .map { events -> events.map { it.toEvent() } }
                            .map { userIdAndSessionId to it }
                    }

                val tpd = thirdPartyDataProcessor.observeThirdPartyData().firstOrError()
                val lookalikes = lookalikeProvider.lookalikeData().firstOrError()
                // Unlike the other streams, this one maps before taking the first value. The
                // result is the same: any status other than NOT_CONNECTED counts as online.
                val isOnline = networkConnectivityProvider.observe()
                    .map { status -> status != NetworkConnectivityProvider.Status.NOT_CONNECTED }
                    .firstOrError()

                Singles.zip(events, tpd, lookalikes, isOnline) { eventData, thirdPartyData, lookalikeData, isConnected ->
                    val (userIdAndSessionId, userEvents) = eventData
                    Tuple6(
                        script,
                        userIdAndSessionId,
                        userEvents,
                        thirdPartyData,
                        lookalikeData,
                        isConnected
                    )
                }
            }
            .observeOn(engineScheduler.prepare())
            .doOnNext {
                val (script,
                    userIdAndSessionId,
                    events,
                    thirdPartyData,
                    lookalikeData,
                    isConnected) = it

                metricTracker.measure(
                    {
                        engine.loadScript(script)

                        engine.addCachedEvents(events)

                        // Restores the last persisted state only if it belongs to the current
                        // user, and otherwise starts from an empty map.
                        engine.restoreState(
                            queryStateRepository.get()
                                ?.takeIf { it.first == userIdAndSessionId.userId }
                                ?.second ?: emptyMap()
                        )

                        val segmentId = currentUserSegmentId(userIdAndSessionId.userId)

                        engine.updateExternalState(segmentId, false)

                        // Blocks the engine's scheduler until the segment processor emits.
                        // Segments stored for another user are replaced with an empty set.
                        val segments = segmentEventProcessor.observeUserSegments()
                            .blockingFirst()
                            .takeIf { it.first == userIdAndSessionId.userId }
                            ?.second ?: emptySet()

                        engine.resumeSession(
                            userIdAndSessionId.userId,
                            userIdAndSessionId.sessionId,
                            thirdPartyData,
                            segments,
                            lookalikeData
                        )
                    },
                    {
                        Metric.initialisationTaskDuration(it)
                    }
                )

                metricTracker.record(Metric.initialisation(isConnected))
            }
            .ignoreElements()

    // Persists one user's state map and then reports the new stored size.
    private fun storeQueryStates(
        it: Pair<String, Map<String, QueryState.StateSyncQueryState>>
    ) {
        queryStateRepository.store(it)
        trackQueryStatesSize()
    }

    // Subscribes to the engine's state stream separately from `observeEventCache`, so every
    // emitted state is both persisted and republished.
    fun observeQueryStates(engine: StateSyncSource): Completable =
        engine.stateSyncStream
            .observeOn(Schedulers.computation())
            .doOnNext {
                storeQueryStates(it)
            }
            .ignoreElements()

    // Uses the length of the stored raw string, or 0 when nothing is stored.
    private fun trackQueryStatesSize() {
        val queryStatesLength = queryStateRepository.rawValue()?.length ?: 0

        metricTracker.record(Metric.queryStatesBytes(queryStatesLength))
    }

    // Because the subject is a BehaviorSubject, a new subscriber first receives the latest
    // published pair, if there is one.
    override fun queryStates(): Observable<Pair<String, Map<String, QueryState>>> = queryStatesObservable

    companion object
}

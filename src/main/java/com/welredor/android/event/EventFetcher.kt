/*
 * Loads a user's events from the API and the local database and feeds them into an event engine
 * each time the session changes. Each session is compared with the one before it. A change of user
 * fetches fresh API events and reinitialises the engine. A change within the same user pushes only
 * the API events whose ids are not already stored. Fetches are throttled by a per-user last-fetch
 * time and ask only for events after the latest stored event time, which is advanced after each
 * engine update. Config and network errors turn into an empty event list instead of failing the
 * stream.
 */
package com.welredor.android.event

import arrow.core.Tuple7
import arrow.core.getOrElse
import arrow.core.toOption
import com.welredor.android.common.FetchTimeRepository
import com.welredor.android.common.logOnError
import com.welredor.android.common.logOnSuccess
import com.welredor.android.common.moshi.DateAdapter
import com.welredor.android.common.pairwise
import com.welredor.android.config.ConfigProvider
import com.welredor.android.engine.EngineLifecycle
import com.welredor.android.engine.EventEngine
import com.welredor.android.engine.model.Event
import com.welredor.android.errorreporting.ErrorReporter
import com.welredor.android.event.api.EventApi
import com.welredor.android.event.api.model.GetEventResponse
import com.welredor.android.event.db.EventDao
import com.welredor.android.event.db.model.EventEntity
import com.welredor.android.event.db.model.toEvent
import com.welredor.android.logging.Logger
import com.welredor.android.lookalike.LookalikeProvider
import com.welredor.android.metrics.Metric
import com.welredor.android.metrics.MetricReporter
import com.welredor.android.network.NetworkConnectivityProvider
import com.welredor.android.network.NetworkErrorHandler
import com.welredor.android.thirdparty.ThirdPartyDataSource
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.SingleTransformer
import io.reactivex.rxkotlin.Singles
import io.reactivex.schedulers.Schedulers
import java.util.Date
import kotlin.sequences.Sequence

/**
 * timeFunc gives the current time in the same unit as the stored fetch times, which
 * shouldSyncEvents compares against the configured wait converted to milliseconds.
 */
public class EventFetcher(
    private val sessionIdProvider: SessionIdProvider,
    private val eventDao: EventDao,
    private val api: EventApi,
    private val lastFetchedTimeRepository: FetchTimeRepository<Pair<String, Long>>,
    private val latestFetchedEventTimeRepository: LatestFetchedEventTimeRepository,
    private val configProvider: ConfigProvider,
    private val lookalikeProvider: LookalikeProvider,
    private val thirdPartyDataProcessor: ThirdPartyDataSource,
    private val segmentEventProcessor: SegmentEventProcessor,
    private val networkConnectivityProvider: NetworkConnectivityProvider,
    private val networkErrorHandler: NetworkErrorHandler,
    private val metricTracker: MetricReporter,
    private val errorReporter: ErrorReporter,
    private val logger: Logger,
    private val timeFunc: () -> Long
) {
    /**
     * Returns the events fetched from the API.
     * The call to the API will be propagated only after subscribing to the resulting Single
     */
    public fun fetchEventsDeferred(userId: String, retry: Boolean): Single<UserEvents> =
        Single.defer { fetchApiEvents(userId, retry) }
            .map { buildUserEventsFromApi(userId, it) }
            .subscribeOn(Schedulers.io())

    /**
     * Returns the processed events from the database, with the API events not yet in the database as unprocessed.
     */
    public fun fetchProcessedEvents(userId: String, retry: Boolean): Single<UserEvents> =
        eventDao.processedEvents(userId)
            .flatMap { daoEvents -> fetchAndPairWithDao(this, userId, retry, daoEvents) }
            .subscribeOn(Schedulers.io())
            .flatMap { pair -> processEventPair(this, userId, pair) }

    /**
     * switchMap drops an unfinished fetch when a newer session arrives, so only the latest session
     * reaches the engine. Errors from any zipped source end the returned Completable.
     */
    public fun start(
        engine: EventEngine,
        engineScheduler: EngineLifecycle
    ): Completable =
        sessionIdProvider
            .sessionIdObservable()
            .pairwise()
            .map { (old, new) -> new to (new.userId != old.userId) }
            .switchMap { (newUserSession, userHasChanged) ->
                val eventsSingle = if (userHasChanged) {
                    // New user: events come straight from the API, and the database is not read
                    // for this path.
                    fetchEventsDeferred(newUserSession.userId, true)
                } else {
                    // Same user: the database's processed events are combined with the API events
                    // that are not yet stored.
                    fetchProcessedEvents(newUserSession.userId, true)
                }

                // firstOrError takes the current value only; a source that completes without
                // emitting makes the zip fail.
                val thirdPartySingle = thirdPartyDataProcessor.thirdPartyDataObservable().firstOrError()

                val lookalikeSingle = lookalikeProvider.lookalikeData().firstOrError()

                // Any status other than NOT_CONNECTED counts as online.
                val isConnectedSingle = networkConnectivityProvider.observe().firstOrError().map {
                    it != NetworkConnectivityProvider.Status.NOT_CONNECTED
                }

                val cacheSizeLimitSingle = configProvider.configuration.firstOrError().map {
                    it.eventsCacheSizeLimit
                }

                // The zip waits for all five values. distinctUntilChanged below skips a tuple
                // equal to the previous one, so equality of the data class UserEvents and of the
                // other values decides whether the engine runs again.
                Singles.zip(
                    eventsSingle,
                    thirdPartySingle,
                    lookalikeSingle,
                    isConnectedSingle,
                    cacheSizeLimitSingle
                ) { events, thirdParty, lookalike, isConnected, cacheSizeLimit ->
                    Tuple7(
                        newUserSession,
                        userHasChanged,
                        events,
                        thirdParty,
                        lookalike,
                        isConnected,
                        cacheSizeLimit
                    )
                }.toObservable()
            }
            .distinctUntilChanged()
            .observeOn(engineScheduler.prepare())
            .doOnNext { (userSession, userHasChanged, userEvents, thirdParty, lookalike, isConnected, cacheSizeLimit) ->
                val cachedEvents = userEvents.cached
                // On the user-change path this is always empty, because buildUserEventsFromApi
                // sets no unprocessed events.
                val unprocessedDbEvents = userEvents.unprocessed
                val latestFetchedEventTime = userEvents.latestFetchedEventTime

                // The flag is true when the previous and new sessions carry different user ids.
                if (userHasChanged) {
                    // If updating to a new id, we work with all the cached events.
                    segmentEventProcessor.process(userSession.userId, cachedEvents.asSequence())
                    // All cached events are converted, not just new ones, because the engine is
                    // reinitialised for the user.
                    val events: List<Event> = cachedEvents.asSequence().map { it.toEvent() }.toList()

                    logger.d { "EventFetcher - update user (total cached events - ${events.size})" }

                    // measure times the whole updateUser call and reports it as the initialisation
                    // duration. The segment lookup blocks the engine scheduler thread until
                    // segmentsObservable emits. Stored segments are used only when their user id
                    // matches the new user; otherwise an empty set is passed.
                    metricTracker.measure({
                        engine.updateUser(
                            userSession.userId,
                            userSession.sessionId,
                            events,
                            thirdParty,
                            // Segments last stored for this user, if any
                            segmentEventProcessor.segmentsObservable().blockingFirst()
                                .toOption()
                                .filter { userSession.userId == it.first }
                                .map { it.second }
                                .getOrElse { emptySet() },
                            lookalike,
                            cacheSizeLimit
                        )
                    }) { Metric.initialisationTaskDuration(it) }
                    // Flushes first, then records online status once for this initialisation.
                    metricTracker.flush()
                    metricTracker.trackOnce(Metric.onlineStatus(isConnected))
                    // Gets the cache size limit and exactly the events just handed to the engine.
                    eventDao.deleteEventsForUserId(cacheSizeLimit, *cachedEvents.toTypedArray())
                    // Storing this time makes the next fetchEvents request only events after it
                    // through fromDate.
                    latestFetchedEventTimeRepository.store(userSession.userId, latestFetchedEventTime)
                } else {
                    logger.d { "EventFetcher - update session" }
                    // Only events new to the database are handed to the segment processor on this
                    // path.
                    segmentEventProcessor.process(userSession.userId, unprocessedDbEvents.asSequence())
                    // If updating to the same id, we work with unprocessed events
                    val events: List<Event> = unprocessedDbEvents.map { it.toEvent() }
                    // Unlike updateUser, no third-party, lookalike, segment or cache-limit data is
                    // passed here.
                    engine.updateSession(userSession.userId, userSession.sessionId, events)
                    eventDao.deleteEventsForUserId(cacheSizeLimit, *unprocessedDbEvents.toTypedArray())
                    latestFetchedEventTimeRepository.store(userSession.userId, latestFetchedEventTime)
                }
            }
            .ignoreElements()

    // Syncs unless the last fetch was for this user and the wait time has not yet passed.
    private fun shouldSyncEvents(userId: String, syncEventsWaitTimeInMillis: Long): Boolean =
        lastFetchedTimeRepository.get()
            .toOption()
            .filter { it.first == userId }
            .map { it.second + syncEventsWaitTimeInMillis < timeFunc() }
            .getOrElse { true }

    /**
     * Example: a wait of 300 seconds becomes 300000 ms. If the last fetch was for this user at
     * 1,000,000, a sync happens only once timeFunc exceeds 1,300,000. A stored fetch for another
     * user always syncs. onErrorReturn turns config errors and errors left after retries into an
     * empty list.
     */
    private fun fetchEvents(userId: String, retry: Boolean): Single<List<GetEventResponse>> =
        configProvider.configuration
            .firstOrError()
            .map { it.syncEventsWaitTimeSeconds }
            .subscribeOn(Schedulers.io())
            .flatMap { syncEventsWaitInSeconds ->
                if (shouldSyncEvents(userId, syncEventsWaitInSeconds * 1000)) {
                    // fromDate is null when no latest event time is stored for this user.
                    api.fetchEvents(
                        userId = userId,
                        fromDate = latestFetchedEventTimeRepository[userId]?.let { DateAdapter.toDateString(it) }
                    ).compose(
                        networkErrorHandler.rxSingleHandleError {
                            "Error retrieving events for user $userId"
                        }
                    )
                        .logOnError(logger, "fetching events")
                        .logOnSuccess(logger) { "Fetched events" }
                        .doOnSuccess { updateLastFetchTimeAfterFetch(userId) }
                        .let { if (retry) it.compose(networkErrorHandler.rxSingleRetry()) else it }
                } else {
                    // Throttled: no request is made, so callers see no API events.
                    Single.just(emptyList())
                }
            }
            .onErrorReturn { emptyList() }

    /**
     * Runs only on a successful fetch, so failed requests do not delay the next attempt.
     */
    private fun updateLastFetchTimeAfterFetch(userId: String) {
        try {
            lastFetchedTimeRepository.store(userId to timeFunc())
        } catch (ex: Exception) {
            // The error is reported rather than rethrown, so the fetched events still reach the
            // caller.
            errorReporter.report("Unable to persist last event fetch time", ex)
        }
    }

    /**
     * Nullable segments and lookalikes from the response become empty collections.
     */
    private fun GetEventResponse.toDbEvent(): EventEntity =
        EventEntity(
            event = event,
            properties = properties,
            addedAt = addedAt,
            viewId = viewId,
            inferredUser = inferredUser,
            segments = segments ?: emptyList(),
            lookalikes = lookalikes ?: emptyMap(),
            eventId = id
        )

    /**
     * The fold starts from the stored time, so the result is never earlier than it. An empty list
     * returns the stored value, which may be null. Example: stored 10:00, events at 9:00 and
     * 11:00, result 11:00.
     */
    private fun <T> List<T>.latestEventTime(userId: String, mapper: (T) -> Date): Date? =
        asSequence()
            .map(mapper)
            .fold(latestFetchedEventTimeRepository[userId]) { acc, next -> if (acc == null || acc < next) next else acc }

    /**
     * Every API event is placed in cached, which the user-change path sends to the engine in full.
     */
    private fun buildUserEventsFromApi(
        userId: String,
        events: List<EventEntity>
    ): UserEvents =
        UserEvents(
            persistCachedEvents = true,
            cached = events,
            unprocessed = emptyList(),
            latestFetchedEventTime = events.latestEventTime(userId) { it.addedAt }
        )

    /**
     * When fetching is throttled or fails, this yields an empty list.
     */
    private fun fetchApiEvents(
        userId: String,
        retry: Boolean
    ): Single<List<EventEntity>> =
        fetchEvents(userId, retry).map { events -> events.map { it.toDbEvent() } }

    /**
     * The filter checks each API event against every database event, so the cost grows with the
     * product of both list sizes.
     */
    private fun processEventPair(
        eventFetcher: EventFetcher,
        userId: String,
        pair: Pair<List<GetEventResponse>, List<EventEntity>>
    ): Single<UserEvents> =
        Single.just(pair)
            .compose(eventFetcher.unprocessedEventsMapper())
            .map {
                // The lists are read from the pair argument; the mapper's output, the new events,
                // is in it.
                val (apiEvents, dbEvents) = pair
                // The latest time is taken from all API events, including ones already in the
                // database.
                UserEvents(
                    persistCachedEvents = false,
                    cached = dbEvents,
                    unprocessed = it.toList(),
                    latestFetchedEventTime = apiEvents.latestEventTime(userId) { event -> event.addedAt }
                )
            }

    /**
     * Because fetchEvents recovers from errors, a failed fetch still yields a pair, with an empty
     * API list.
     */
    private fun fetchAndPairWithDao(
        eventFetcher: EventFetcher,
        userId: String,
        retry: Boolean,
        daoEvents: List<EventEntity>
    ): Single<Pair<List<GetEventResponse>, List<EventEntity>>> =
        eventFetcher.fetchEvents(userId, retry)
            .map { Pair(it, daoEvents) }

    // Keeps only the API events that are not already in the database.
    private fun unprocessedEventsMapper() =
        SingleTransformer<Pair<List<GetEventResponse>, List<EventEntity>>, Sequence<EventEntity>> { upstream ->
            upstream.map { (apiEvents, dbEvents) ->
                apiEvents.asSequence()
                    .filterNot { apiEvent -> dbEvents.any { dbEvent -> dbEvent.eventId == apiEvent.id } }
                    .map { it.toDbEvent() }
            }
        }

    /**
     * On the same-user path, cached holds the database events and unprocessed holds the API events
     * not yet stored.
     */
    public data class UserEvents(
        /**
         * True when the events come directly from the API.
         */
        val persistCachedEvents: Boolean,
        val cached: List<EventEntity>,
        val unprocessed: List<EventEntity>,
        val latestFetchedEventTime: Date?
    )
}

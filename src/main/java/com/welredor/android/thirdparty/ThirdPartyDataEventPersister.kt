/*
 * Turns each batch of third-party provider data into stored events tagged with the current user's
 * query segments. Segment updates arrive through syncQuerySegments and are kept in a replaying
 * subject. accept takes the first session and the events cache-size limit, then waits on that
 * subject for a pair whose user id matches. It then builds one event per provider and inserts them
 * on the IO scheduler. Failures are only reported, so callers of accept get no result back.
 */
package com.welredor.android.thirdparty

import com.welredor.android.config.ConfigProvider
import com.welredor.android.config.api.model.SdkConfiguration
import com.welredor.android.context.ClientContextProvider
import com.welredor.android.engine.ListStateSource
import com.welredor.android.errorreporting.ErrorReporter
import com.welredor.android.event.SessionIdProvider
import com.welredor.android.event.UserIdAndSessionId
import com.welredor.android.event.db.EventDao
import com.welredor.android.event.db.model.EventEntity
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.util.Date

internal class ThirdPartyDataEventPersister(
    private val eventDao: EventDao,
    private val sessionIdProvider: SessionIdProvider,
    private val clientContextProvider: ClientContextProvider,
    private val configProvider: ConfigProvider,
    private val errorReporter: ErrorReporter
) : ThirdPartySegmentsSynchronizer, ThirdPartyDataConsumer {

    private val thirdPartyDataSubject = PublishSubject.create<Map<String, List<String>>>()

    /**
     * Holds the latest (user id, segment ids) pair and replays it to each new subscriber, so a
     * persist started after the segments arrived still sees them.
     */
    private val segmentsSubject = BehaviorSubject.create<Pair<String, List<Int>>>()

    override fun accept(thirdPartyData: Map<String, List<String>>) {
        // Zip pairs the first session emission with the first configuration limit; firstOrError
        // fails, and the error is reported, if either source completes before emitting.
        Observables.zip(
            sessionIdProvider.sessionIdObservable(),
            configProvider.observeConfiguration().map { extractEventsCacheSizeLimit(it) }
        )
            .firstOrError()
            .flatMap { persistWhenSegmentsReady(thirdPartyData, it) }
            .subscribeOn(Schedulers.io())
            .subscribeBy(onError = { errorReporter.report("Cannot persist third party data event", it) }, onSuccess = {})

        thirdPartyDataSubject.onNext(thirdPartyData)
    }

    override fun syncQuerySegments(
        initialQuerySegments: Pair<String, List<Int>>,
        querySegmentsProvider: ListStateSource
    ): Completable {
        // Pushed before the returned Completable is subscribed, so a persist can match this user
        // even if the stream never emits.
        segmentsSubject.onNext(initialQuerySegments)

        // Elements are only forwarded to the subject; the Completable ends when the state stream
        // completes or fails.
        return querySegmentsProvider.getListStateStream()
            .doOnNext { onSegmentsReceived(it) }
            .ignoreElements()
    }

    private fun onSegmentsReceived(it: Pair<String, List<Int>>) {
        segmentsSubject.onNext(it)
    }

    private fun extractEventsCacheSizeLimit(configuration: SdkConfiguration) =
        configuration.eventsCacheSizeLimit

    private fun persistWhenSegmentsReady(
        thirdPartyData: Map<String, List<String>>,
        pair: Pair<UserIdAndSessionId, Int>
    ): Single<List<Long>> {

        val (userSession, maxEvents) = pair

        // Get segments for the current user
        return segmentsSubject
            .filter { matchesUserSession(userSession, it) }
            .map { extractSegments(it) }
            .first(emptyList())
            .map { buildEvents(thirdPartyData, userSession, it) }
            .flatMap { trimEventsLazily(maxEvents, it) }
    }

    private fun matchesUserSession(userSession: UserIdAndSessionId, pair: Pair<String, List<Int>>) =
        pair.first == userSession.userId

    private fun extractSegments(it: Pair<String, List<Int>>): List<Int> {
        return it.second
    }

    private fun buildEvents(thirdPartyData: Map<String, List<String>>, userSession: UserIdAndSessionId, segments: List<Int>) =
        createThirdPartyEvents(thirdPartyData, userSession, segments)

    private fun trimEventsLazily(maxEvents: Int, events: List<EventEntity>): Single<List<Long>> {
        // fromCallable defers the DAO insert until subscription, so it runs on the IO thread
        // chosen in accept, and the Single yields the list the DAO returns.
        return Single.fromCallable { trimEventsToLimit(maxEvents, events) }
    }

    private fun trimEventsToLimit(maxEvents: Int, events: List<EventEntity>) =
        eventDao.insertEvents(maxEvents, *events.toTypedArray())

    private fun createThirdPartyEvents(thirdPartyData: Map<String, List<String>>, userSession: UserIdAndSessionId, segments: List<Int>) =
        thirdPartyData.entries.map {
            EventEntity(
                userId = userSession.userId,
                name = "ThirdPartySegments",
                time = Date(System.currentTimeMillis()),
                sessionId = userSession.sessionId,
                viewId = null,
                segments = segments.map { it.toString() },
                properties = mapOf("data_provider" to it.key, "segments" to it.value, "client" to clientContextProvider.clientInfo),
                status = "UNPUBLISHED"
            )
        }
}

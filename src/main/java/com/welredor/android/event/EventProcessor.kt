/*
 * Takes batches of event entities from eventSource, drops empty ones, attaches the latest session,
 * and waits for that session user's segments. It then pushes the batch into the engine on the
 * engine's scheduler while timing it, and stamps each entity with user id, session id and
 * segments. trackEvents runs this pipeline and republishes each enriched batch through events.
 * Nothing flows until the Completable from trackEvents is subscribed.
 */
package com.welredor.android.event

import arrow.core.Tuple4
import com.welredor.android.common.log
import com.welredor.android.common.moshi.DateAdapter
import com.welredor.android.engine.EngineLifecycle
import com.welredor.android.engine.EventSink
import com.welredor.android.engine.ListStateSource
import com.welredor.android.engine.model.Event
import com.welredor.android.event.db.model.EventEntity
import com.welredor.android.logging.Logger
import com.welredor.android.metrics.Metric
import com.welredor.android.metrics.MetricReporter
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.schedulers.Schedulers
import io.reactivex.rxkotlin.withLatestFrom
import io.reactivex.subjects.PublishSubject

internal class EventProcessor(
    private val sessionIdProvider: SessionIdProvider,
    private val metricTracker: MetricReporter,
    private val eventSource: Observable<List<EventEntity>>,
    private val logger: Logger
) {
    /**
     * A PublishSubject does not replay, so subscribers to events only receive batches emitted
     * after they subscribe.
     */
    private val eventSubject = PublishSubject.create<List<EventEntity>>()

    val events: Observable<List<EventEntity>> = eventSubject

    fun createTransformer(
        engineEventTracker: EventSink,
        engineScheduler: EngineLifecycle,
        querySegmentsProvider: ListStateSource
    ): ObservableTransformer<List<EventEntity>, List<EventEntity>> = ObservableTransformer {
        // Not every input batch reaches the output: withLatestFrom drops batches that arrive
        // before the session observable first emits. firstOrError fails the stream if the segment
        // stream completes without an entry for the session's user.
        it
            .processEvents(engineEventTracker, engineScheduler, querySegmentsProvider)
    }

    /**
     * The enriched batches are discarded after being forwarded to the subject. An error ends the
     * Completable, but the subject itself is never completed or errored here.
     */
    fun trackEvents(
        engineEventTracker: EventSink,
        engineScheduler: EngineLifecycle,
        querySegmentsProvider: ListStateSource
    ): Completable =
        eventSource
            .compose(createTransformer(engineEventTracker, engineScheduler, querySegmentsProvider))
            .doOnNext { eventSubject.onNext(it) }
            .ignoreElements()

    /**
     * The time is formatted through DateAdapter, and the given session id replaces whatever the
     * entity carries.
     */
    private fun EventEntity.toEngineEvent(sessionId: String): Event =
        Event(name, properties, DateAdapter.toDateString(time), sessionId, viewId)

    /**
     * Pairs each non-empty batch with the session, waits for the segments of the session's user,
     * pushes the events into the engine while measuring it and emits the events with user id,
     * session id and segments attached.
     */
    private fun Observable<List<EventEntity>>.processEvents(
        engineEventTracker: EventSink,
        engineScheduler: EngineLifecycle,
        querySegmentsProvider: ListStateSource
    ): Observable<List<EventEntity>> =
        filter { it.isNotEmpty() }
            .log(logger, "Attempting to process events")
            .withLatestFrom(sessionIdProvider.sessionIdObservable())
            .flatMapSingle { (events, session) ->
                querySegmentsProvider.getListStateStream()
                    .filter { it.first == session.userId }
                    .firstOrError()
                    .map { (_, segments) -> Tuple4(events, session.userId, session.sessionId, segments) }
            }
            .observeOn(engineScheduler.prepare())
            .doOnNext { (events, _, sessionId, _) ->
                metricTracker.measure(
                    create = { Metric.eventsQuerySeconds(it) },
                    func = {
                        engineEventTracker.pushEvents(events.map {
                            // The conversion to engine events happens inside the measured block,
                            // so the recorded seconds cover both mapping and pushEvents. This runs
                            // on the scheduler returned by prepare().
                            it.toEngineEvent(
                                sessionId
                            )
                        })
                    }
                )

                // Memory is sampled once per batch, after the push and outside the timed block.
                metricTracker.recordMemoryUsage()
            }
            .observeOn(Schedulers.computation())
            .map { (events, userId, sessionId, segments) ->
                events.map {
                    // Every event in a batch gets the same user id, session id and segment list.
                    // Each segment becomes its toString() form, so two segments yield a
                    // two-element list of strings. This runs on the computation scheduler.
                    it.copy(
                        userId = userId,
                        sessionId = sessionId,
                        segments = segments.map { segment -> segment.toString() },
                    )
                }
            }
}

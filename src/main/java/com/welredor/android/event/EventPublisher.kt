/*
 * Sends stored events to the tracking API in batches and writes each event's outcome back to the
 * DAO. A combined stream of the unpublished count and the configuration decides when to publish.
 * Each trigger reads the unsent events, drops those already in flight, splits the rest into
 * batches and posts the batches one after another. A shared set of in-flight ids keeps overlapping
 * triggers from sending the same event twice, and each response sets the new status of its stored
 * row.
 */
package com.welredor.android.event

import arrow.core.Either
import com.welredor.android.event.api.EventApi
import com.welredor.android.event.api.model.TrackBatchEventResponse
import com.welredor.android.event.api.model.TrackEventBody
import com.welredor.android.event.db.EventDao
import com.welredor.android.event.db.model.EventEntity
import com.welredor.android.metrics.Metric
import com.welredor.android.metrics.MetricReporter
import com.welredor.android.network.NetworkErrorHandler

import io.reactivex.BackpressureStrategy
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.rxkotlin.Flowables
import io.reactivex.rxkotlin.Observables
import io.reactivex.schedulers.Schedulers

import java.io.IOException
import java.util.concurrent.TimeUnit

import com.welredor.android.common.isClientError
import com.welredor.android.common.isSuccess
import com.welredor.android.common.logFailure
import com.welredor.android.common.logSuccess
import com.welredor.android.common.log
import com.welredor.android.config.ConfigProvider
import com.welredor.android.logging.Logger

import retrofit2.HttpException

@Suppress("LongParameterList")
internal class EventPublisher(
    private val api: EventApi,
    private val dao: EventDao,
    private val networkErrorHandler: NetworkErrorHandler,
    private val metricTracker: MetricReporter,
    private val logger: Logger,
    private val configProvider: ConfigProvider
) {
    /**
     * Nothing runs until the returned Completable is subscribed, and it keeps reacting for as long
     * as the count and configuration streams emit.
     */
    fun publishPendingEvents(): Completable {
        // Holds the ids of events sent to the API that have no answer yet; overlapping triggers
        // share it, so every read and write locks on the set itself.
        val sendingEventIds = mutableSetOf<Long>()

        // Fires on a new count or a new configuration, and distinctUntilChanged drops a pair equal
        // to the previous one so an unchanged state doesn't restart the timer.
        return Flowables.combineLatest(
            dao.countUnpublishedEvents(),
            configProvider.observeConfiguration().toFlowable(BackpressureStrategy.LATEST)
        )
            .distinctUntilChanged()
            .debounce { (count, config) ->
                val delaySeconds = if (count >= config.eventBatchSize) {
                    // A full batch is waiting, so publish at once: with a batch size of 50, a
                    // count of 50 emits immediately, while a count of 10 with a 30 second delay
                    // waits 30 seconds.
                    0L // no delay
                } else {
                    config.eventPublishDelaySeconds
                }

                // Debounce discards the pending pair if a new pair arrives before this timer
                // fires, so a steady trickle of new events keeps postponing a partial batch.
                Flowable.timer(delaySeconds, TimeUnit.SECONDS)
            }
            // Off the timer's thread: a zero-delay timer may interrupt the thread that it emits on.
            .observeOn(Schedulers.io())
            .filter { (count, _) -> count > 0 }
            .flatMapCompletable { (_, config) ->
                dao.getUnsentEvents()
                    .map { allEvents ->
                        // filter out events that we're already trying to send
                        synchronized(sendingEventIds) {
                            // The outer flatMapCompletable can run several triggers at once, so a
                            // later read may return events that an earlier trigger is still
                            // sending; those are skipped here.
                            allEvents
                                .filterNot { sendingEventIds.contains(it.id) }
                                .also {
                                    // Every fetched id is added, including ids already present, so
                                    // the set covers each event this trigger or an earlier one is
                                    // sending.
                                    sendingEventIds.addAll(allEvents.map { it.id })
                                }
                        }
                    }
                    .map { allEvents -> allEvents to config }
                    .flatMapCompletable { (unsentEvents, config) ->
                        Flowable.fromIterable(unsentEvents.chunked(config.eventBatchSize))
                            .filter { it.isNotEmpty() }
                            .log(logger, "Attempting to publish events")
                            .concatMap { events ->
                                api.trackEvents(false, events.toTrackEventBodies())
                                    .doOnEvent { _, _ ->
                                        // Using synchronized block as a read/write lock
                                        synchronized(sendingEventIds) {
                                            // This runs on both success and error, so the ids of a
                                            // failed batch are freed and a later trigger can pick
                                            // those events up again.
                                            sendingEventIds.removeAll(events.map { it.id })
                                        }

                                        // The batch counts as released whether the request
                                        // succeeded or failed.
                                        metricTracker.record(Metric.releasedEvents(events.size))
                                    }
                                    .compose(networkErrorHandler.handleErrors { "Error tracking events" })
                                    .logFailure(logger, "publishing events")
                                    .logSuccess(logger) { list ->
                                        "Published events with names (${events.map { it.name }.toSet().joinToString()}) " +
                                            "(Accepted: ${list.count { it.statusCode == 200 }} / ${list.size})"
                                    }
                                    .doOnError { error ->
                                        if (error is HttpException && error.code().isClientError()) {
                                            // A 4xx response rejects the whole batch, so every
                                            // event in it is marked INVALID.
                                            events.forEach { dao.updateStatus(it.id, it.time, "INVALID") }
                                        } else {
                                            // An IOException or a non-4xx HTTP error leaves the
                                            // stored statuses unchanged, while any other error
                                            // marks the batch INVALID.
                                            if (error !is IOException && error !is HttpException) {
                                                events.forEach { dao.updateStatus(it.id, it.time, "INVALID") }
                                            }
                                            // Every non-4xx failure counts as failed; the error is
                                            // then swallowed, so concatMap still sends the next
                                            // batch.
                                            metricTracker.record(Metric.failedEvents(events.size))
                                        }
                                    }
                                    .toMaybe()
                                    .onErrorResumeNext { _: Throwable -> Maybe.empty() }
                                    .flatMapObservable { responses ->
                                        Observables.zip(
                                            Observable.fromIterable(events),
                                            Observable.fromIterable(responses)
                                        )
                                            .doOnNext { (event, response) -> updateEventStatus(event, response) }
                                    }
                                    .toFlowable(BackpressureStrategy.ERROR)
                            }
                            .ignoreElements()
                    }
            }
    }

    /**
     * error() throws IllegalStateException when an event has no userId or sessionId, because the
     * request body needs both.
     */
    private fun List<EventEntity>.toTrackEventBodies(): List<TrackEventBody> =
        map {
            TrackEventBody(
                userId = it.userId ?: error("userId is null"),
                eventName = it.name,
                properties = it.properties,
                sdkClientEventTimestamp = it.time,
                sessionId = it.sessionId ?: error("sessionId is null"),
                viewId = it.viewId,
                segments = it.segments
            )
        }

    /**
     * The zip above pairs events with responses by position, so any events or responses past the
     * end of the shorter list get no update.
     */
    private fun updateEventStatus(event: EventEntity, response: TrackBatchEventResponse) {
        when (val result = response.result) {
            is Either.Right -> {
                val trackResultResponse = result.value
                // A success code stores the status the server returned, a client-error code stores
                // INVALID, and any other code stores UNPUBLISHED.
                val status = when {
                    response.statusCode.isSuccess() -> trackResultResponse.status
                    response.statusCode.isClientError() -> "INVALID"
                    else -> "UNPUBLISHED"
                }

                // The stored event time is replaced with the date from the server.
                dao.updateStatus(
                    id = event.id,
                    eventTime = trackResultResponse.date,
                    status = status
                )
            }
            is Either.Left -> {
                val error = result.value
                logger.error { "Error publishing event with name \"${event.name}\":\n${error.message}" }
                // A Left result carries an error for this one event, so the event keeps its local
                // time and becomes INVALID.
                dao.updateStatus(event.id, event.time, "INVALID")
            }
        }
    }
}

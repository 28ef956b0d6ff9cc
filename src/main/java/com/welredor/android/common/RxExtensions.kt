package com.welredor.android.common

import com.squareup.moshi.JsonAdapter
import com.welredor.android.common.model.RequestError
import com.welredor.android.common.model.RequestErrorException
import com.welredor.android.logging.Logger
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import retrofit2.HttpException

/** Server errors, timeouts and rate limits may pass on a later try; other statuses will not. */
internal fun isRetryableStatusCode(code: Int): Boolean = code == 408 || code == 429 || code in 500..599

internal fun Int.isSuccess(): Boolean = this in 200..299

internal fun Int.isClientError(): Boolean = this in 400..499

internal fun <T> Single<T>.logFailure(logger: Logger, action: String): Single<T> =
    doOnError { logger.error(it) { "Failed $action" } }

/** Logs the message on success; an error passes on as it is. */
internal fun <T> Single<T>.mapToResultOrError(logger: Logger, message: () -> String): Single<T> =
    doOnSuccess { logger.debug(message) }

internal fun <T> Flowable<T>.log(logger: Logger, message: String): Flowable<T> =
    doOnNext { logger.debug { "$message: $it" } }

internal fun <T> Observable<T>.log(logger: Logger, message: String): Observable<T> =
    doOnNext { logger.debug { "$message: $it" } }

internal fun <T> Single<T>.withLogging(logger: Logger, action: String): Single<T> =
    doOnSubscribe { logger.debug { "Started $action" } }.logFailure(logger, action)

/** Logs the message made from the result on success; an error passes on as it is. */
internal fun <T> Single<T>.logSuccess(logger: Logger, message: (T) -> String): Single<T> =
    doOnSuccess { logger.debug { message(it) } }

internal fun <T> Single<T>.logResponse(logger: Logger, message: () -> String): Single<T> =
    mapToResultOrError(logger, message)

/** An API's refusal with an error body becomes a [RequestErrorException]; anything else stays. */
internal fun mapError(throwable: Throwable, adapter: JsonAdapter<RequestError>): Throwable =
    (throwable as? HttpException)?.response()?.errorBody()?.string()
        ?.let { body -> runCatching { adapter.fromJson(body) }.getOrNull() }
        ?.let { RequestErrorException(it, throwable) }
        ?: throwable

/** Runs the action on each item with its index in this subscription, from 0. */
internal fun <T> Observable<T>.doOnNextWithIndex(action: (T, Long) -> Unit): Observable<T> = Observable.defer {
    var index = 0L
    doOnNext { action(it, index++) }
}

/** Each item with the one before it, from the second item on. */
internal fun <T : Any> Observable<T>.pairwise(): Observable<Pair<T, T>> =
    buffer(2, 1).filter { it.size == 2 }.map { (previous, current) -> previous to current }

package com.welredor.android.network

import com.welredor.android.common.isRetryableStatusCode
import com.welredor.android.logging.Logger
import io.reactivex.Completable
import io.reactivex.CompletableTransformer
import io.reactivex.Single
import io.reactivex.SingleTransformer
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import retrofit2.HttpException

/** Retries a request that failed on the network or with a retryable status, up to [retries] times. */
class NetworkErrorHandler(private val logger: Logger, private val retries: Long = 2) {
    fun <T> build(): SingleTransformer<T, T> = SingleTransformer { request ->
        request.retry(retries) { isRetryable(it) }
    }

    /** Retries as [build] does, and logs the message when the request still fails. */
    fun <T> handleErrors(message: () -> String): ErrorHandling<T> = ErrorHandling(message)

    /** Works on a single request and on a request without a result alike. */
    inner class ErrorHandling<T>(private val message: () -> String) : SingleTransformer<T, T>, CompletableTransformer {
        override fun apply(request: Single<T>): Single<T> = request.compose(build<T>()).doOnError { logger.error(it, message) }

        override fun apply(request: Completable): Completable =
            request.retry(retries) { isRetryable(it) }.doOnError { logger.error(it, message) }
    }

    private fun isRetryable(error: Throwable) =
        error is IOException || (error is HttpException && isRetryableStatusCode(error.code()))

    /** Retries as [build] does. */
    fun <T> retryOnError(): SingleTransformer<T, T> = build()

    /** Logs the message when the request fails; the error passes on. */
    fun <T> defaultOnErrorResumeNext(message: () -> String): SingleTransformer<T, T> = SingleTransformer { request ->
        request.doOnError { logger.error(it, message) }
    }

    /** Runs the request on the IO threads. */
    fun <T> scheduler(): SingleTransformer<T, T> = SingleTransformer { it.subscribeOn(Schedulers.io()) }
}

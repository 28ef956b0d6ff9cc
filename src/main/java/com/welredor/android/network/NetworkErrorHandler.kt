package com.welredor.android.network

import com.welredor.android.common.isRetryableStatusCode
import com.welredor.android.logging.Logger
import io.reactivex.SingleTransformer
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import retrofit2.HttpException

/** Retries a request that failed on the network or with a retryable status, up to [retries] times. */
class NetworkErrorHandler(private val logger: Logger, private val retries: Long = 2) {
    fun <T> build(): SingleTransformer<T, T> = SingleTransformer { request ->
        request.retry(retries) { it is IOException || (it is HttpException && isRetryableStatusCode(it.code())) }
    }

    /** Retries as [build] does, and logs the message when the request still fails. */
    fun <T> handleErrors(message: () -> String): SingleTransformer<T, T> = SingleTransformer { request ->
        request.compose(build<T>()).doOnError { logger.error(it, message) }
    }

    /** Retries as [build] does. */
    fun <T> retryOnError(): SingleTransformer<T, T> = build()

    /** Logs the message when the request fails; the error passes on. */
    fun <T> defaultOnErrorResumeNext(message: () -> String): SingleTransformer<T, T> = SingleTransformer { request ->
        request.doOnError { logger.error(it, message) }
    }

    /** Runs the request on the IO threads. */
    fun <T> scheduler(): SingleTransformer<T, T> = SingleTransformer { it.subscribeOn(Schedulers.io()) }
}

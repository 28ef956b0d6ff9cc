package com.welredor.android.network

import com.welredor.android.common.isRetryableStatusCode
import io.reactivex.SingleTransformer
import java.io.IOException
import retrofit2.HttpException

/** Retries a request that failed on the network or with a retryable status, up to [retries] times. */
internal class NetworkErrorHandler(private val retries: Long = 2) {
    fun <T> build(): SingleTransformer<T, T> = SingleTransformer { request ->
        request.retry(retries) { it is IOException || (it is HttpException && isRetryableStatusCode(it.code())) }
    }
}

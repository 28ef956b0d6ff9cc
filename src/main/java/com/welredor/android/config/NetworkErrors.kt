/*
 * Classifies failures for retry: every IOException, an HttpException whose code
 * isRetryableStatusCode accepts, and nothing else.
 */
package com.welredor.android.config

import com.welredor.android.common.isRetryableStatusCode
import java.io.IOException
import retrofit2.HttpException

internal fun isRetryable(e: Throwable): Boolean = isRetryableError(e)

internal fun isRetryableError(throwable: Throwable): Boolean = when (throwable) {
    is IOException -> true
    is HttpException -> isRetryableStatusCode(throwable.code())
    else -> false
}

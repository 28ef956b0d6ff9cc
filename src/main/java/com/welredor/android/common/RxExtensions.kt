package com.welredor.android.common

import com.welredor.android.logging.Logger
import io.reactivex.Single

/** Server errors, timeouts and rate limits may pass on a later try; other statuses will not. */
internal fun isRetryableStatusCode(code: Int): Boolean = code == 408 || code == 429 || code in 500..599

internal fun <T> Single<T>.logFailure(logger: Logger, action: String): Single<T> =
    doOnError { logger.error(it, "Failed $action") }

/** Logs the message on success; an error passes on as it is. */
internal fun <T> Single<T>.mapToResultOrError(logger: Logger, message: () -> String): Single<T> =
    doOnSuccess { logger.debug(message()) }

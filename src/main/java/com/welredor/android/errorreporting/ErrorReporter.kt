package com.welredor.android.errorreporting

import com.welredor.android.logging.Logger

/** Where the SDK's parts report what failed: the SDK's log. */
class ErrorReporter(private val logger: Logger) {
    fun report(message: String, throwable: Throwable) = logger.error(throwable) { message }
}

package com.welredor.android.logging

import timber.log.Timber

/** The SDK's log. */
internal interface Logger {
    fun debug(message: String)

    fun error(throwable: Throwable?, message: String)
}

/** Logs through Timber under the SDK's tag. */
internal class TimberLogger : Logger {
    override fun debug(message: String) = Timber.tag(TAG).d(message)

    override fun error(throwable: Throwable?, message: String) = Timber.tag(TAG).e(throwable, message)

    private companion object {
        const val TAG = "Segments"
    }
}

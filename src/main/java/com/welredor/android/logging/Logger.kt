package com.welredor.android.logging

import timber.log.Timber

/** The SDK's log; messages are built only when they are logged. */
interface Logger {
    fun debug(message: () -> String)

    /** [debug], as most of the SDK calls it. */
    fun d(message: () -> String) = debug(message)

    fun info(message: () -> String)

    fun error(throwable: Throwable? = null, message: () -> String)
}

/** Logs through Timber under the SDK's tag. */
internal class TimberLogger : Logger {
    override fun debug(message: () -> String) = Timber.tag(TAG).d(message())

    override fun info(message: () -> String) = Timber.tag(TAG).i(message())

    override fun error(throwable: Throwable?, message: () -> String) = Timber.tag(TAG).e(throwable, message())

    private companion object {
        const val TAG = "Segments"
    }
}

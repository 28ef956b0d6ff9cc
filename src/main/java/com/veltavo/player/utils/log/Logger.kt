package com.veltavo.player.utils.log

import timber.log.Timber

/** The player's log, through Timber. */
object Logger {
    fun log(message: String) = Timber.tag(TAG).d(message)

    fun logError(tag: String, throwable: Throwable, message: String) = Timber.tag(tag).e(throwable, message)

    private const val TAG = "Player"
}

/*
 * Sends player messages to Timber. Methods without a tag argument use the Player tag, the others
 * the caller's tag. Several names share a level, e.g. log, debug and d all write at debug, and
 * warn, logWarning and w at warn.
 */
package com.veltavo.player.utils.log

import timber.log.Timber

/** The player's log, through Timber. */
object Logger {
    fun log(message: String) = Timber.tag(TAG).d(message)

    fun logVerbose(message: String) = Timber.tag(TAG).v(message)

    fun debug(message: String) = Timber.tag(TAG).d(message)

    fun d(message: String) = Timber.tag(TAG).d(message)

    fun info(tag: String, message: String) = Timber.tag(tag).i(message)

    fun warn(tag: String, message: String) = Timber.tag(tag).w(message)

    fun logWarning(tag: String, message: String) = Timber.tag(tag).w(message)

    fun w(tag: String, message: String) = Timber.tag(tag).w(message)

    /**
     * Logs only the throwable, with its stack trace, and no message.
     */
    fun e(tag: String, throwable: Throwable) = Timber.tag(tag).e(throwable)

    fun error(tag: String, message: String) = Timber.tag(tag).e(message)

    fun error(tag: String, throwable: Throwable, message: String) = Timber.tag(tag).e(throwable, message)

    fun logError(tag: String, message: String) = Timber.tag(tag).e(message)

    fun logError(tag: String, throwable: Throwable, message: String) = Timber.tag(tag).e(throwable, message)

    /** The log of the player's error recoveries. */
    val telemetry: Timber.Tree get() = Timber.tag("PlayerTelemetry")

    /**
     * The tag for the methods that take none.
     */
    private const val TAG = "Player"
}

package com.veltavo.player.instrumentation

import com.veltavo.player.common.di.DebugSettings

/**
 * A part of the player whose steps an instrumentation plugin may time. Without a plugin in the
 * container, nothing is timed.
 */
interface Instrumentable {
    val instrumentation: Instrumentation?
        get() = DebugSettings.koin.getOrNull()
}

/** Times named spans of the player's work: each begins, then ends or fails. */
interface Instrumentation {
    fun begin(tag: String, name: String)

    fun beginChild(tag: String, name: String, parentName: String)

    fun end(name: String)

    fun cancel(name: String, reason: String, isRecoverable: Boolean)

    fun fail(name: String, description: String, isRecoverable: Boolean)
}

/** An instrumentation that follows the playback itself, so the player does not time its loads for it. */
interface AnalyticsInstrumentation : Instrumentation

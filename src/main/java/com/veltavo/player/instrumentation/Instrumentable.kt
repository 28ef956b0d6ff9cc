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
    fun beginChild(tag: String, name: String, parentName: String)

    fun end(name: String)

    fun fail(name: String, description: String, isRecoverable: Boolean)
}

package com.veltavo.player.common.utils

/** The kind of a reported error, by name. */
sealed class ErrorType(val type: String) {
    sealed class Playback(type: String) : ErrorType(type) {
        object Generic : Playback("playback.generic")
    }
}

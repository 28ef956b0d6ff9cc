package com.ralranex.adtech.common

/** A position in the stream, in milliseconds. */
data class Playhead(val positionMs: Long) {
    fun add(duration: Duration): Playhead = Playhead(positionMs + duration.millis)

    companion object {
        fun fromMillis(millis: Long): Playhead = Playhead(millis)
    }
}

/** A length of time, in milliseconds. */
data class Duration(val millis: Long) {
    operator fun compareTo(other: Duration): Int = millis.compareTo(other.millis)
}

fun Duration.toMillis(): Long = millis

/** A time in milliseconds, as the ad trackers pass it. */
data class Milliseconds(val value: Long)

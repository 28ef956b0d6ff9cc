package com.veltavo.adtech.common

import java.util.concurrent.TimeUnit

/** A point in a stream, in milliseconds. */
data class Timestamp(val milliseconds: Long) {
    /** The pause ads' name for the point. */
    val millis: Long get() = milliseconds

    fun durationSince(earlier: Timestamp): Duration = Duration(milliseconds - earlier.milliseconds)

    operator fun minus(duration: Duration): Timestamp = Timestamp(milliseconds - duration.millis)

    /** The point cut down to whole units, still in milliseconds: 125.7 s in seconds is 125 s. */
    fun toUnit(unit: TimeUnit): Timestamp = Timestamp(unit.toMillis(unit.convert(milliseconds, TimeUnit.MILLISECONDS)))
}

/** The ad SDK's lengths of time are those of the ad trackers. */
typealias Duration = com.ralranex.adtech.common.Duration

/** A wall-clock time, in epoch milliseconds. */
data class TimeMillis(val value: Long)

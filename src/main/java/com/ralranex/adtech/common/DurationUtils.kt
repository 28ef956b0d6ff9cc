package com.ralranex.adtech.common

/** Durations as the ad SDK passes them. */
object DurationUtils {
    /** A duration given in milliseconds, in the SDK's unit, milliseconds. */
    fun milliseconds(value: Long): Long = value
}

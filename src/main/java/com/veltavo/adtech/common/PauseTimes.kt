package com.veltavo.adtech.common

/** How long an ad's asset took to load. */
data class LoadTime(val seconds: Double)

/** A point on the device's monotonic clock, in milliseconds. */
data class MonotonicMillis(val value: Long)

/** A wait, in milliseconds. */
data class Delay(val millis: Long) {
    fun toMillis(): Long = millis
}

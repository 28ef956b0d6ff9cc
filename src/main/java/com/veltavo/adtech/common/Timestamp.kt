package com.veltavo.adtech.common

/** A point in a stream, in milliseconds. */
data class Timestamp(val milliseconds: Long) {
    /** The pause ads' name for the point. */
    val millis: Long get() = milliseconds
}

package com.veltavo.adtech.common

/** A value that may be missing, for streams that cannot carry null. */
sealed class Optional<out T> {
    data class Some<out T>(val value: T) : Optional<T>()
    object None : Optional<Nothing>()
}

fun <T> T?.toOptional(): Optional<T> = if (this == null) Optional.None else Optional.Some(this)

fun <T> Optional<T>.unwrap(): T? = (this as? Optional.Some<T>)?.value

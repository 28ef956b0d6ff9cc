package com.veltavo.player.errors

/**
 * Custom exception for player wrapper implementations.
 *
 * @param message The detail message.
 * @param cause Optional cause to wrap underlying errors.
 */

open class PlayerWrapperException(
    message: String,
    cause: Throwable? = null
) : Exception(message, cause)

/*
 * Defines an open, subclassable exception for recovery reports that passes its message and
 * nullable cause unchanged to PlayerWrapperException.
 */
package com.veltavo.player.errors.recovery

import com.veltavo.player.errors.PlayerWrapperException

open class RecoveryException(
    message: String,
    cause: Throwable?,
) : PlayerWrapperException(
    message,
    cause
)

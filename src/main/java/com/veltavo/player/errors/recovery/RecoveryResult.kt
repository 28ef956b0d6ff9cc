package com.veltavo.player.errors.recovery

/**
 * Simplified class to represent the result with basic info about reporting and recovery done.
 */
class RecoveryResult(
    val isHandled: Boolean = true,
    val shouldBeReported: Boolean = false
)

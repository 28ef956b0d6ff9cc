package com.veltavo.player.errors.recovery

/** How many times a recovery retries, and how long playback must then go on for it to count as recovered. */
data class ErrorRecoveryAttributes(
    val retryAttempts: Int = 3,
    val retryTimeout: Long = 10_000,
)

package com.veltavo.player.common.models

/** How an error is retried: within the player, or not at all. */
enum class ErrorRetryType { INTERNAL_RETRY, NO_RETRY }

/** An error's retries: how, and how many so far. */
data class ErrorRetryInfo(val retryType: ErrorRetryType, val attempts: Int = 0)

package com.veltavo.player.errors.recovery

import com.veltavo.player.common.utils.ErrorType

/**
 * Report data for successful recovery.
 *
 * By default:
 *  [errorType] is [ErrorType.Playback.Generic]
 *  [shouldBeReported] is true
 *  [isHandled] is true
 */
internal data class SuccessfulErrorRecoveryReport(
    val exception: RecoveryException,
    val errorType: ErrorType = ErrorType.Playback.Generic,
    val shouldBeReported: Boolean = true,
    val isHandled: Boolean = true
)

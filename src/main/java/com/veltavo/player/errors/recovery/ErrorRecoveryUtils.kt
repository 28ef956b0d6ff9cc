package com.veltavo.player.errors.recovery

/**
 * Extension to easily verify if an error may be recovered.
 */
internal fun ErrorRecoveryHandler.ErrorRecoveryEvaluation?.hasRecovery(): Boolean = this?.errorRecovery != null

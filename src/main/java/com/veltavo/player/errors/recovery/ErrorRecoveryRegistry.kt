package com.veltavo.player.errors.recovery

import com.veltavo.player.common.models.StreamInfo

/**
 * This class registers all the error recovery use cases and updates them accordingly
 * if a new stream needs to be played or an old stream need to be released.
 */
class ErrorRecoveryRegistry {
    private val recoveryUseCases: MutableList<ErrorRecovery> = mutableListOf()

    /**
     * Upon executing new content, old retry instance is no longer valid,
     * a new one must be created.
     */
    fun initWithNewStream(streamInfo: StreamInfo?) {
        recoveryUseCases.forEach { it.initWithNewStream(streamInfo) }
    }

    /**
     * Register the given use case for error recovery.
     *
     * @param errorRecovery use case to register for error recovery.
     */
    fun register(errorRecovery: ErrorRecovery) {
        // There is no duplicate check, so a twice-registered instance receives every call twice.
        recoveryUseCases.add(errorRecovery)
    }

    /**
     * Release all registered use cases and clean up any resources associated with them.
     */
    fun releaseAll() {
        recoveryUseCases.forEach { it.release() }
        // Clearing after release stops later initWithNewStream calls from reaching released use
        // cases.
        recoveryUseCases.clear()
    }
}

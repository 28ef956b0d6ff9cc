package com.veltavo.adtech.sdk.telemetry.attributes

import com.veltavo.adtech.sdk.telemetry.AppState
import com.veltavo.adtech.sdk.telemetry.EventDescriptor

/**
 * stackTrace defaults to null, so an error can be built without one.
 */
data class ErrorAttributesImpl(
    override val appState: AppState,
    override val description: String? = null
) : EventDescriptor

/** The partners' reporters build the error attributes under this name. */
typealias ErrorAttributes = ErrorAttributesImpl

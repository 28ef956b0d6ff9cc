package com.veltavo.adtech.sdk.telemetry.attributes

import com.veltavo.adtech.sdk.telemetry.ErrorAwareTelemetry

/**
 * Equality and hashCode compare both url and result together.
 */
data class HttpResultAttributesImpl(
    override val label: String,
    override val result: ErrorAwareTelemetry.ResultType
) : ErrorAwareTelemetry

/** The partners' reporters build the HTTP result attributes under this name. */
typealias HttpResultAttributes = HttpResultAttributesImpl

/*
 * Narrows result to the failure variants; errorStackTrace returns a stack trace only for
 * NetworkError, and null otherwise.
 */
package com.veltavo.adtech.sdk.telemetry

import com.veltavo.adtech.sdk.telemetry.ErrorAwareTelemetry.ResultType

interface ErrorTelemetry : ErrorAwareTelemetry, EventDescriptor {

    override val result: ResultType.ResultVariant

    object ErrorTelemetryUtils {
        fun errorStackTrace(telemetry: ErrorTelemetry): String? =
            (telemetry.result as? ResultType.NetworkError)?.throwable?.stackTraceToString()
    }
}

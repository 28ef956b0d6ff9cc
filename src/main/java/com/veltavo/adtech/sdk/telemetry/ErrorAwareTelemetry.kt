/*
 * Models the outcome of a labelled event as either a code-based result or a NetworkError that
 * holds a throwable; ResultVariant marks only the failure kinds.
 */
package com.veltavo.adtech.sdk.telemetry

interface ErrorAwareTelemetry : Labeled {
    val result: ResultType

    sealed interface ResultType {
        sealed interface ResultVariant : ResultType

        sealed class ResultBase : ResultType {
            abstract val code: Int

            companion object {
                /**
                 * Codes from 200 to 399 give Success and codes from 400 to 499 give ClientError;
                 * any other code, such as 0, 101 or 503, becomes ServerError.
                 */
                fun create(code: Int): ResultBase = when (code) {
                    in 200..399 -> Success(code)
                    in 400..499 -> ClientError(code)
                    else -> ServerError(code)
                }
            }
        }

        data class Success(override val code: Int) : ResultBase()
        data class ClientError(override val code: Int) : ResultBase(), ResultVariant
        data class ServerError(override val code: Int) : ResultBase(), ResultVariant
        data class NetworkError(val throwable: Throwable) : ResultVariant
    }
}

package com.welredor.android.common.model

/** The error body of the SDK's APIs. */
data class RequestError(val message: String)

/** A request that the API refused, with the error it gave. */
class RequestErrorException(val error: RequestError, cause: Throwable) : Exception(error.message, cause)

package com.veltavo.player.common.models

/** Why the app's resolver gave no playable for a content. */
sealed class ResolverResult {
    /**
     * A failed resolution: the playback service's error code and message when it answered, the
     * failure itself, and the HTTP answer if one came.
     */
    data class Error(
        val apiErrorCode: ApiErrorCode,
        val message: String?,
        val error: Throwable?,
        val httpErrorContext: HttpErrorContext?,
    ) : ResolverResult()
}

/** The playback service's code for a refusal, such as "not.found"; null when it gave none. */
@JvmInline
value class ApiErrorCode(val value: String?)

/** The HTTP status of a failed answer, and its body when known. */
data class HttpErrorContext(val statusCode: Int, val responseBody: String? = null)

package com.veltavo.player.errors

import com.veltavo.player.common.models.ErrorClassification

/** Builds an [ErrorClassification]: categories in the order added, and the last code set. */
internal class ErrorClassificationBuilder {
    enum class ErrorCategory {
        ENGINE, DRM, LICENSE, MANIFEST, TRACK, VIDEO, AUDIO, UNKNOWN, HTTP_REQUEST, HTTP_RESPONSE, PIR,
    }

    enum class ErrorCode {
        UNKNOWN,
        DRM_LICENSE_DEVICE_REVOKED,
        HTTP_RESPONSE_TIMED_OUT,
        HTTP_RESPONSE_INVALID_CONTENT_TYPE,
        HTTP_RESPONSE_INVALID_STATUS,
        HTTP_REQUEST_CONNECTION_FAILURE,
        HTTP_REQUEST_ROUTING_FAILURE,
        HTTP_REQUEST_SOCKET_FAILURE,
        HTTP_REQUEST_PROTOCOL_FAILURE,
        HTTP_REQUEST_DNS_FAILURE,
        HTTP_REQUEST_SSL_FAILURE,
        HTTP_REQUEST_MALFORMED_URL,
    }

    private val categories = mutableListOf<ErrorCategory>()
    private var errorCode: String? = null
    private var httpStatus: Int? = null

    fun addCategory(category: ErrorCategory) = apply { categories += category }

    fun setErrorCode(code: ErrorCode) = apply { errorCode = code.name }

    fun setHttpStatus(status: Int, code: String) = apply {
        httpStatus = status
        errorCode = code
    }

    fun build() = ErrorClassification(categories.map { it.name }, errorCode, httpStatus)

    /** Classifications that need no building. */
    object ErrorClassificationFactory {
        fun unclassified() = ErrorClassification(listOf(ErrorCategory.UNKNOWN.name), ErrorCode.UNKNOWN.name)

        /** A refusal of the playback service: its error code, and the HTTP status in the mapped code. */
        fun fromErrorCode(errorCode: Int, apiErrorCode: String) =
            ErrorClassification(listOf(ErrorCategory.PIR.name, ErrorCategory.HTTP_RESPONSE.name), apiErrorCode, errorCode % 1000)
    }
}

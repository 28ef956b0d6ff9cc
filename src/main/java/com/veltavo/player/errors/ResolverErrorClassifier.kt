package com.veltavo.player.errors

import com.veltavo.player.common.errors.ErrorCodeMapper
import com.veltavo.player.common.events.PlaybackStateEvent
import com.veltavo.player.common.models.ErrorClassification
import com.veltavo.player.common.models.ResolverResult
import com.veltavo.player.errors.ErrorClassificationBuilder.ErrorCategory
import com.veltavo.player.errors.ErrorClassificationBuilder.ErrorCode
import com.veltavo.player.errors.ErrorClassificationBuilder.ErrorClassificationFactory
import com.veltavo.player.featureconfig.FeatureConfig2
import java.net.ConnectException
import java.net.MalformedURLException
import java.net.NoRouteToHostException
import java.net.ProtocolException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException
import javax.net.ssl.SSLProtocolException

internal object ResolverErrorClassifier {
    /**
     * Classifies resolver errors into structured ErrorClassification.
     *
     * Uses the builder pattern to compose the classification.
     *
     * @param errorEvent The player error event from resolver
     * @param resolverError The resolver error result for detailed classification
     * @return Structured error classification, or null when classification is disabled
     */
    internal fun classifyResolverError(
        errorEvent: PlaybackStateEvent.PlayerErrorEvent,
        resolverError: ResolverResult.Error
    ): ErrorClassification? {
        // If error classification is disabled, skip building the error classification.
        if (!FeatureConfig2.instance.settings.isEnabled) return null

        // Error code 39998 is left unclassified
        if (errorEvent.errorCode == 39998) {
            // This returns before the mapper, so event code 39998 never reaches ErrorCodeMapper.
            return ErrorClassificationFactory.unclassified()
        }

        val errorCode = ErrorCodeMapper.mapErrorCode(errorEvent)
        // Only mapped code 1000999 is classified from the error's causes. Every other code goes to
        // the factory together with the API error code.
        return if (errorCode == 1000999) {
            val builder = ErrorClassificationBuilder()
            builder.addCategory(ErrorCategory.PIR)
            // The steps run in order: network cause, then HTTP context, then defaults. Each step
            // returns null once it has classified the error, which stops the chain.
            applyNetworkErrorCause(builder, resolverError)
                ?.let { applyHttpErrorContext(it, resolverError) }
                ?.apply { applyHttpRequestDefaults(this) }
            builder.build()
        } else {
            // A null or empty API error code is passed as "unknown", so the factory always
            // receives a value.
            ErrorClassificationFactory.fromErrorCode(
                errorCode,
                extractApiErrorCode(resolverError)
            )
        }

    }

    /**
     * Extracts the API error code from a ResolverResult.Error.
     *
     * @param resolverError The resolver error to extract the API error code from.
     * @return The API error code, or "unknown" if it is not present. Returning "unknown" makes sure
     * the API error code is always present in the ErrorClassification.
     */
    internal fun extractApiErrorCode(resolverError: ResolverResult.Error): String =
        resolverError.apiErrorCode.value.takeUnless { it.isNullOrEmpty() } ?: "unknown"

    /**
     * Common fallback when no other classification applies (applied last).
     */
    internal fun applyHttpRequestDefaults(builder: ErrorClassificationBuilder) {
        // This step is reached only when neither the network cause nor the HTTP context matched.
        builder.addCategory(ErrorCategory.HTTP_REQUEST)
            .setErrorCode(ErrorCode.UNKNOWN)
    }

    /**
     * Maps a network-layer exception to its error code, or null if unhandled.
     */
    internal fun mapNetworkException(exception: Throwable): ErrorCode? =
        when (exception) {
            is SocketTimeoutException -> ErrorCode.HTTP_RESPONSE_TIMED_OUT
            is ConnectException -> ErrorCode.HTTP_REQUEST_CONNECTION_FAILURE
            is NoRouteToHostException -> ErrorCode.HTTP_REQUEST_ROUTING_FAILURE
            is SocketException -> ErrorCode.HTTP_REQUEST_SOCKET_FAILURE
            is ProtocolException -> ErrorCode.HTTP_REQUEST_PROTOCOL_FAILURE
            is UnknownHostException -> ErrorCode.HTTP_REQUEST_DNS_FAILURE
            is SSLProtocolException, is SSLException -> ErrorCode.HTTP_REQUEST_SSL_FAILURE
            is MalformedURLException -> ErrorCode.HTTP_REQUEST_MALFORMED_URL
            else -> null
        }

    /**
     * Maps a request-timeout exception (matched by its class simple name) to its error code,
     * or null if unhandled.
     */
    internal fun mapTimeoutException(exception: Throwable): ErrorCode? =
        if (exception.javaClass.simpleName == "HttpRequestTimeoutException") {
            // The match is by simple name only, so a class with this name in any package matches,
            // while a subclass with a different name does not.
            ErrorCode.HTTP_RESPONSE_TIMED_OUT
        } else {
            null
        }

    /**
     * Classifies network-layer ERROR CODEs and exceptions.
     * Returns this builder to allow chaining, or null if this exception was fully handled.
     */
    internal fun applyNetworkErrorCause(
        builder: ErrorClassificationBuilder,
        resolverError: ResolverResult.Error
    ): ErrorClassificationBuilder? {
        // Try cause first, then error itself
        val errorCode = listOf<Throwable?>(resolverError.error?.cause, resolverError.error)
            .filterNotNull()
            .firstNotNullOfOrNull { exception ->
                mapNetworkException(exception) ?: mapTimeoutException(exception)
            }

        // The cause is checked before the error itself. For example, a SocketTimeoutException
        // cause gives HTTP_RESPONSE_TIMED_OUT even if the outer error is a SocketException. Within
        // each exception the network mapping is tried before the timeout name.
        if (errorCode != null) {
            // Add categories based on the actual error code (after mapping)
            if (errorCode == ErrorCode.HTTP_RESPONSE_TIMED_OUT) {
                builder.addCategory(ErrorCategory.HTTP_RESPONSE)
            } else {
                builder.addCategory(ErrorCategory.HTTP_REQUEST)
            }
            builder.setErrorCode(errorCode)
            return null // Fully handled
        }
        return builder // Continue to try other network causes
    }

    /**
     * Classifies HTTP response errors (status code).
     * Returns this builder to allow chaining, or null if this exception was fully handled.
     */
    internal fun applyHttpErrorContext(
        builder: ErrorClassificationBuilder,
        resolverError: ResolverResult.Error
    ): ErrorClassificationBuilder? {
        val httpErrorContext = resolverError.httpErrorContext
        // A present context ends the chain, so the defaults are skipped. For example, statusCode
        // 503 is stored as (503, "503").
        if (httpErrorContext != null) {
            builder.addCategory(ErrorCategory.HTTP_RESPONSE)
                .setHttpStatus(httpErrorContext.statusCode, httpErrorContext.statusCode.toString())
            return null // Fully handled
        }
        return builder // Continue to try other status causes
    }
}

package com.veltavo.player.errors

import androidx.media3.common.PlaybackException
import androidx.media3.datasource.HttpDataSource.InvalidResponseCodeException
import androidx.media3.exoplayer.drm.DrmSession
import androidx.media3.exoplayer.drm.MediaDrmCallbackException
import com.veltavo.player.common.events.NetworkEvent
import com.veltavo.player.common.models.ErrorClassification
import com.veltavo.player.common.models.NetworkRequestDataType
import com.veltavo.player.common.models.NetworkRequestTrackType
import com.veltavo.player.drm.DeviceRevokedException
import com.veltavo.player.drm.DrmHttpException
import com.veltavo.player.errors.ErrorClassificationBuilder.ErrorCategory
import com.veltavo.player.errors.ErrorClassificationBuilder.ErrorCode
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

/**
 * Object for classifying playback errors into structured error classifications.
 */
object PlaybackErrorClassifier {

    /**
     * Returns null when the feature is disabled (classification will be skipped).
     */
    internal fun classifyPlaybackError(
        playbackException: PlaybackException,
        networkLoadErrorEvent: NetworkEvent.NetworkLoadErrorEvent?
    ): ErrorClassification? {
        // If error classification is disabled, skip building the error classification.
        if (!FeatureConfig2.instance.settings.isEnabled) return null

        // ENGINE is added first for every classification built here, so later categories always
        // sit after it.
        val builder = ErrorClassificationBuilder()
        builder.addCategory(ErrorCategory.ENGINE)

        // First, check if this is a DRM exception (DrmSessionException wrapped in ExoPlaybackException)
        if (playbackException.cause is DrmSession.DrmSessionException &&
            playbackException.cause?.cause is MediaDrmCallbackException
        ) {
            // The cause three levels down is what gets classified. If it is null, neither the DRM
            // step nor the network step matches, and the defaults set HTTP_REQUEST with UNKNOWN.
            val actualCause = playbackException.cause?.cause?.cause
            // Add DRM base category
            builder.addCategory(ErrorCategory.DRM)
                .addCategory(ErrorCategory.LICENSE)

            // A null error code is passed on purpose, so only the cause's type can pick a network
            // error code on this path.
            applyDrmException(builder, actualCause)
                ?.let { applyNetworkCause(it, null, actualCause) }
                ?.apply { applyHttpRequestDefaults(this) }
            // This early return means a non-null networkLoadErrorEvent is ignored whenever the DRM
            // shape matches.
            return builder.build()
        }

        // Otherwise, check if this is a NetworkLoadErrorEvent
        if (networkLoadErrorEvent != null) {
            // The request's data type picks the category. MEDIA and MEDIA_INITIALIZATION both add
            // TRACK, plus VIDEO, AUDIO or UNKNOWN from the track type.
            when (networkLoadErrorEvent.dataType) {
                NetworkRequestDataType.MANIFEST -> builder.addCategory(ErrorCategory.MANIFEST)
                NetworkRequestDataType.MEDIA,
                NetworkRequestDataType.MEDIA_INITIALIZATION -> {
                    builder.addCategory(ErrorCategory.TRACK)
                    when (networkLoadErrorEvent.trackType) {
                        NetworkRequestTrackType.VIDEO -> builder.addCategory(ErrorCategory.VIDEO)
                        NetworkRequestTrackType.AUDIO -> builder.addCategory(ErrorCategory.AUDIO)
                        else -> builder.addCategory(ErrorCategory.UNKNOWN)
                    }
                }
                else -> builder.addCategory(ErrorCategory.UNKNOWN)
            }

            // Then try to classify the network request cause
            applyNetworkCause(builder, playbackException.errorCode, playbackException.cause)
                ?.apply { applyHttpStatusCause(this, playbackException.errorCode, playbackException.cause) }
        } else {
            // Without a load event the request source is not known, so only UNKNOWN is added.
            builder.addCategory(ErrorCategory.UNKNOWN)
            // No defaults step follows here. If neither step matches, the result carries only the
            // categories added so far, with no error code.
            applyNetworkCause(builder, playbackException.errorCode, playbackException.cause)
                ?.apply { applyHttpStatusCause(this, playbackException.errorCode, playbackException.cause) }
        }

        return builder.build()
    }

    /**
     * Common fallback when no other classification applies (applied last).
     */
    internal fun applyHttpRequestDefaults(builder: ErrorClassificationBuilder) {
        // This step is reached only when every earlier step returned the builder.
        builder.addCategory(ErrorCategory.HTTP_REQUEST)
            .setErrorCode(ErrorCode.UNKNOWN)
    }

    /**
     * Classifies a DRM device revocation.
     * Returns this builder to allow chaining, or null if this exception was fully handled
     */
    internal fun applyDrmRevocation(
        builder: ErrorClassificationBuilder,
        e: DrmHttpException
    ): ErrorClassificationBuilder? =
        when (e) {
            is DeviceRevokedException -> {
                // Device/Account revoked by DRM server
                builder.addCategory(ErrorCategory.HTTP_RESPONSE)
                    .setErrorCode(ErrorCode.DRM_LICENSE_DEVICE_REVOKED)
                // Returning null tells applyDrmException that the revocation code is already set,
                // so no HTTP status is added on top.
                null // Fully handled
            }
            else -> builder // Continue to try other DRM error types
        }

    /**
     * Classifies DRM cause exceptions.
     * Returns this builder to allow chaining, or null if this exception was fully handled
     */
    internal fun applyDrmException(
        builder: ErrorClassificationBuilder,
        exception: Throwable?
    ): ErrorClassificationBuilder? =
        when (exception) {
            is DrmHttpException -> {
                // A non-null result means the exception is not a revocation, so the raw response
                // status is recorded instead.
                if (applyDrmRevocation(builder, exception) != null) {
                    builder.addCategory(ErrorCategory.HTTP_RESPONSE)
                        .setHttpStatus(exception.httpErrorContext.statusCode, exception.httpErrorContext.statusCode.toString())
                }
                // Both branches return null, so any DrmHttpException skips the network-cause step
                // and the defaults.
                null // Fully handled
            }
            else -> builder // Continue to try other DRM error types
        }

    /**
     * Classifies network ERROR CODEs and the root cause (NetworkCause).
     * Returns this builder to allow chaining, or null if this exception was fully handled.
     */
    internal fun applyNetworkCause(
        builder: ErrorClassificationBuilder,
        playbackExceptionErrorCode: Int?,
        cause: Throwable?
    ): ErrorClassificationBuilder? {
        val errorCode = when {
            // The branches are checked in order. The timeout error code wins even when the cause
            // is a ConnectException.
            playbackExceptionErrorCode == PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT || cause is SocketTimeoutException ->
                ErrorCode.HTTP_RESPONSE_TIMED_OUT
            playbackExceptionErrorCode == PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED || cause is ConnectException ->
                ErrorCode.HTTP_REQUEST_CONNECTION_FAILURE
            // ConnectException and NoRouteToHostException are subclasses of SocketException, so
            // both must be checked before it to keep their specific codes.
            cause is NoRouteToHostException ->
                ErrorCode.HTTP_REQUEST_ROUTING_FAILURE
            cause is SocketException ->
                ErrorCode.HTTP_REQUEST_SOCKET_FAILURE
            cause is ProtocolException ->
                ErrorCode.HTTP_REQUEST_PROTOCOL_FAILURE
            cause is UnknownHostException ->
                ErrorCode.HTTP_REQUEST_DNS_FAILURE
            // A cleartext-not-permitted error code is grouped with SSL failures, whatever the
            // cause.
            playbackExceptionErrorCode == PlaybackException.ERROR_CODE_IO_CLEARTEXT_NOT_PERMITTED ||
                cause is SSLProtocolException || cause is SSLException ->
                ErrorCode.HTTP_REQUEST_SSL_FAILURE
            cause is MalformedURLException ->
                ErrorCode.HTTP_REQUEST_MALFORMED_URL
            else -> null
        }

        // A null code means nothing matched. The builder is returned untouched so the HTTP status
        // step can try next.
        if (errorCode != null) {
            // Add categories based on the actual error code (after mapping)
            if (errorCode == ErrorCode.HTTP_RESPONSE_TIMED_OUT) {
                // Timeouts are filed as response errors; every other mapped code is filed as a
                // request error.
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
     * Classifies the specific HTTP ERROR CODEs when the cause is an InvalidResponseCodeException.
     * Returns this builder to allow chaining, or null if this exception was fully handled.
     */
    internal fun applyHttpStatusCause(
        builder: ErrorClassificationBuilder,
        playbackExceptionErrorCode: Int,
        cause: Throwable?
    ): ErrorClassificationBuilder? =
        when (cause) {
            is InvalidResponseCodeException -> {
                // For example, status 404 is stored as (404, "404") under HTTP_RESPONSE.
                val status = cause.responseCode
                builder.setHttpStatus(status, status.toString())
                builder.addCategory(ErrorCategory.HTTP_RESPONSE)
                null // Fully handled
            }
            else -> {
                // Handle error codes when cause is not an InvalidResponseCodeException
                when (playbackExceptionErrorCode) {
                    // These codes are only consulted when the cause is not an InvalidResponseCodeException. One with any
                    // status is handled above.
                    PlaybackException.ERROR_CODE_IO_INVALID_HTTP_CONTENT_TYPE -> {
                        builder.setErrorCode(ErrorCode.HTTP_RESPONSE_INVALID_CONTENT_TYPE)
                        builder.addCategory(ErrorCategory.HTTP_RESPONSE)
                        null // Fully handled
                    }
                    PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS -> {
                        builder.setErrorCode(ErrorCode.HTTP_RESPONSE_INVALID_STATUS)
                        builder.addCategory(ErrorCategory.HTTP_RESPONSE)
                        null // Fully handled
                    }
                    else -> builder // Continue to try other status causes
                }
            }
        }
}

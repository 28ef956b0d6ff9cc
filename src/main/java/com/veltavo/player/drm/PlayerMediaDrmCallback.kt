/*
 * Supplies DRM license and provisioning responses to a media3 DRM session. A key request of type 1
 * for a stream whose expiration reason is ENTITLEMENT is refused before any network call. Other
 * key requests post their bytes through OkHttp to the configured license server and return the
 * response body. Transport failures and non-success statuses are thrown as
 * MediaDrmCallbackException, whose cause is either a device-revoked error parsed from a 400 body
 * or a generic HTTP error. Provisioning goes to the supplied HttpMediaDrmCallback.
 */
package com.veltavo.player.drm

import android.net.Uri
import androidx.media3.datasource.DataSpec
import androidx.media3.exoplayer.drm.ExoMediaDrm
import androidx.media3.exoplayer.drm.HttpMediaDrmCallback
import androidx.media3.exoplayer.drm.MediaDrmCallback
import androidx.media3.exoplayer.drm.MediaDrmCallbackException
import com.veltavo.player.common.models.ExpirationReason
import com.veltavo.player.common.models.HTTPErrorContext
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.utils.log.Logger
import com.newrelic.agent.android.instrumentation.Instrumented
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import java.io.IOException
import java.util.UUID
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/** A [MediaDrmCallback] that executes key requests over HTTP. */
@Instrumented
internal class PlayerMediaDrmCallback(
    private val config: StreamInfo.DrmInfo,
    private val httpDefaultCallback: HttpMediaDrmCallback,
    private val okHttpClient: OkHttpClient,
) : MediaDrmCallback {

    /**
     * Unknown fields in error bodies are ignored, so only the errors list and each error's code
     * must be present; a body without errors fails to decode.
     */
    private val json = Json { ignoreUnknownKeys = true }

    override fun executeKeyRequest(uuid: UUID, encryptedRequest: ExoMediaDrm.KeyRequest): ByteArray {
        val licenseServerUrl = config.licenseServerUrl
        if (
            encryptedRequest.requestType == 1 &&
            config.expirationReason == ExpirationReason.ENTITLEMENT
        ) {
            val dataSpec = DataSpec.Builder().setUri(licenseServerUrl).build()
            // The thrown exception has the license URL, no headers, zero bytes loaded and
            // NotEntitledException as its cause.
            throw MediaDrmCallbackException(
                dataSpec,
                dataSpec.uri,
                emptyMap(),
                0,
                NotEntitledException()
            )
        }
        Logger.log("executeKeyRequest $licenseServerUrl")
        return postLicenseRequest(encryptedRequest.data)
    }

    override fun executeProvisionRequest(uuid: UUID, request: ExoMediaDrm.ProvisionRequest): ByteArray {
        // Provisioning uses neither okHttpClient nor the license config.
        return httpDefaultCallback.executeProvisionRequest(uuid, request)
    }

    // Returns a DeviceRevokedException when a 400 response lists a "device_revoked" error.
    private fun parseErrorResponse(errorMessage: String, errorContext: HTTPErrorContext): DeviceRevokedException? {
        // A missing body yields null, so the caller falls back to DrmHttpException.
        val bodyString = errorContext.responseBody ?: return null
        if (errorContext.statusCode == 400) {
            try {
                val errorResponse = json.decodeFromString<DrmLicenseResponse>(bodyString)
                if (errorResponse.errors.any { it.code == "device_revoked" }) {
                    return DeviceRevokedException(errorMessage, errorContext)
                }
            } catch (e: Exception) {
                // Malformed JSON or a missing errors field ends up here; the failure is only
                // logged, and null is returned.
                Logger.logError(
                    TAG,
                    e,
                    "Failed to parse 400 status drm license request body."
                )
            }
        }
        return null
    }

    private fun buildLicenseException(request: Request, response: Response): DrmHttpException {
        val errorMessage = "Got license response: code=${response.code} size= ${response.body?.contentLength()}"

        // Reading the body as a string consumes it, which is why the content length is read into
        // the message first.
        val errorContext = HTTPErrorContext(
            response.code,
            request.url.toString(),
            response.body?.string(),
        )

        // For example, a 400 with {"errors":[{"code":"device_revoked"}]} becomes
        // DeviceRevokedException, while a 500, or a 400 with other codes, becomes
        // DrmHttpException.
        return parseErrorResponse(errorMessage, errorContext) ?: DrmHttpException(errorMessage, errorContext)
    }

    /**
     * Posts a license request to the license server of [config].
     *
     * @param body The request body.
     * @return The bytes of the response body.
     */
    private fun postLicenseRequest(body: ByteArray): ByteArray {
        val request: Request = LicenseRequestFactory.buildLicenseRequest(config, body)

        Logger.log("Posting license request: size=${body.size}")

        val response = try {
            okHttpClient.newCall(request).execute()
        } catch (ioException: IOException) {
            // A transport failure carries an empty URI and zero bytes, with the IOException
            // wrapped as the cause.
            throw MediaDrmCallbackException(
                DataSpec.Builder().setUri(request.url.toString()).build(),
                Uri.EMPTY,
                emptyMap(),
                0,
                NetworkException(ioException.message, ioException)
            )
        }

        Logger.log("Got license response: code=${response.code} size= ${response.body?.contentLength()}")

        if (!response.isSuccessful) {
            // Arguments are evaluated in order, so the headers and content length are taken before
            // buildLicenseException consumes the body.
            throw MediaDrmCallbackException(
                DataSpec.Builder().setUri(request.url.toString()).build(),
                Uri.EMPTY,
                response.headers.toMultimap(),
                response.body?.contentLength() ?: 0L,
                buildLicenseException(request, response)
            )
        }

        // A null body yields an empty array instead of an error.
        return response.body?.bytes() ?: ByteArray(0)
    }

    companion object {
        private const val TAG = "PlayerMediaDrmCallback"
    }

    /**
     * The expected shape of a 400 error body; only each error's code is read.
     */
    @Serializable
    internal data class DrmLicenseResponse(
        val errors: List<DrmLicenseError>,
    )

    @Serializable
    internal data class DrmLicenseError(
        val code: String,
    )
}

package com.veltavo.player.drm

import com.veltavo.player.common.models.StreamInfo
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/** Builds the licence request: the key request's bytes, posted with the stream's DRM token. */
internal object LicenseRequestFactory {
    fun buildLicenseRequest(config: StreamInfo.DrmInfo, body: ByteArray): Request =
        Request.Builder()
            .url(config.licenseServerUrl)
            .post(body.toRequestBody("application/octet-stream".toMediaType()))
            .apply { config.token?.let { header("Authorization", "Bearer $it") } }
            .build()
}

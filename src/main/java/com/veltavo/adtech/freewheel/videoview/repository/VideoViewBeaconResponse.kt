/*
 * Carries only the HTTP status code and success flag of a beacon request.
 */
package com.veltavo.adtech.freewheel.videoview.repository

internal data class VideoViewBeaconResponse(
    val statusCode: Int,
    val isSuccessful: Boolean
)

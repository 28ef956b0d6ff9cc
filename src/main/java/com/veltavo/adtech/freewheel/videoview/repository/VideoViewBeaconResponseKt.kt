/*
 * Converts a Retrofit response into the module's status-code and success pair.
 */
package com.veltavo.adtech.freewheel.videoview.repository

import okhttp3.ResponseBody

import retrofit2.Response

internal fun Response<ResponseBody>.toVideoViewBeaconResponse() =
    VideoViewBeaconResponse(code(), isSuccessful)

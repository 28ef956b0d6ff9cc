/*
 * Declares the one operation the module needs to deliver a beacon, returning a single asynchronous
 * response.
 */
package com.veltavo.adtech.freewheel.videoview.module

import com.veltavo.adtech.freewheel.videoview.domain.VideoViewBeacon
import com.veltavo.adtech.freewheel.videoview.repository.VideoViewBeaconResponse

import io.reactivex.Single

internal interface VideoViewRepository {
    fun sendBeacon(beacon: VideoViewBeacon): Single<VideoViewBeaconResponse>
}

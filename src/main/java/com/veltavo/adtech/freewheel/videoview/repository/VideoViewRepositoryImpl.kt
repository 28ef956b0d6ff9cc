/*
 * Sends a beacon as a GET to its own URL via Retrofit, subscribed on the io scheduler, and reduces
 * the reply to a status code and success flag.
 */
package com.veltavo.adtech.freewheel.videoview.repository

import com.veltavo.adtech.common.SchedulerProvider
import com.veltavo.adtech.common.network.ApiFactory
import com.veltavo.adtech.freewheel.videoview.domain.VideoViewBeacon
import com.veltavo.adtech.freewheel.videoview.module.VideoViewRepository

import io.reactivex.Single

import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Url

internal class VideoViewRepositoryImpl(
    apiFactory: ApiFactory,
    private val schedulerProvider: SchedulerProvider = SchedulerProvider.createDefault(),
) : VideoViewRepository {
    private val videoViewApi = apiFactory.createRetrofit().create(VideoViewApi::class.java)

    interface VideoViewApi {
        // The @Url argument supplies the full address; a non-2xx reply still arrives as a
        // Response, so it maps to isSuccessful false rather than an error.
        @GET
        fun sendBeacon(@Url url: String?): Single<Response<ResponseBody>>
    }

    override fun sendBeacon(
        beacon: VideoViewBeacon
    ) =
        videoViewApi.sendBeacon(beacon.url.value)
            .subscribeOn(schedulerProvider.io())
            .map { response ->
                response.toVideoViewBeaconResponse()
            }
}

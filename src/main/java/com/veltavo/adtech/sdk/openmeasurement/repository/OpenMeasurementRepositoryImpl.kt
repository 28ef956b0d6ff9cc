/*
 * Downloads the text body at a caller-given URL through a Retrofit interface created once per
 * repository instance. The request runs on the I/O scheduler.
 */
package com.veltavo.adtech.sdk.openmeasurement.repository

import com.veltavo.adtech.common.SchedulerProvider
import com.veltavo.adtech.common.network.ApiFactory
import com.veltavo.adtech.sdk.openmeasurement.repository.OpenMeasurementRepository
import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Url

internal class OpenMeasurementRepositoryImpl(
    apiFactory: ApiFactory,
    private val schedulerProvider: SchedulerProvider = SchedulerProvider.createDefault()
) : OpenMeasurementRepository {

    private val api: OpenMeasurementApi = apiFactory.createRetrofit().create(OpenMeasurementApi::class.java)

    override fun getOmidJs(url: String): Single<String> =
        api.getOmidJs(url)
            .subscribeOn(schedulerProvider.io())
            .map { response -> response.body()?.string().orEmpty() }

    interface OpenMeasurementApi {
        @GET
        fun getOmidJs(@Url url: String): Single<Response<ResponseBody>>
    }
}

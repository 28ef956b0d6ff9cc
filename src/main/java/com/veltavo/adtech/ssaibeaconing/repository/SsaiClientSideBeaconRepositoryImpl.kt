/*
 * Sends a tracking beacon as an HTTP GET to the beacon's URI and reports the outcome as a
 * BeaconSendResult. Retrofit builds the request from the nested interface, and the call runs on
 * the scheduler's io thread.
 */
package com.veltavo.adtech.ssaibeaconing.repository

import com.veltavo.adtech.common.SchedulerProvider
import com.veltavo.adtech.common.network.ApiFactory
import com.veltavo.adtech.core.models.TrackingBeacon
import com.veltavo.adtech.ssaibeaconing.module.BeaconRepository
import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Url

internal class SsaiClientSideBeaconRepositoryImpl(
    apiFactory: ApiFactory,
    private val scheduler: SchedulerProvider = SchedulerProvider.createDefault()
) : BeaconRepository {

    private val api = apiFactory.createRetrofit().create(ClientSideBeaconApi::class.java)

    override fun sendBeacon(beacon: TrackingBeacon): Single<BeaconRepository.BeaconSendResult> {
        // A non-2xx status still yields HttpResponse with isSuccessful false, while any thrown
        // error, including a network failure, becomes ClientError.
        return api.sendBeacon(beacon.methodCall.uri)
            .subscribeOn(scheduler.io())
            .map { res ->
                BeaconRepository.BeaconSendResult.HttpResponse(
                    res.isSuccessful,
                    res.code(),
                    res.body()?.string()
                )
            }
            .cast(BeaconRepository.BeaconSendResult::class.java)
            .onErrorReturn { error -> BeaconRepository.BeaconSendResult.ClientError(error) }
    }

    interface ClientSideBeaconApi {

        @GET
        fun sendBeacon(
            @Url url: String
        ): Single<Response<ResponseBody>>
    }
}

package com.welredor.android.event.api

import com.welredor.android.event.api.model.GeoIspInformation
import com.welredor.android.event.api.model.TrackBatchEventResponse
import com.welredor.android.event.api.model.TrackEventBody
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The SDK's event upload: a batch of events in, one response per event out, in their order; and
 * where the device is.
 */
internal interface EventApi {
    /** A dry run checks the events without keeping them. */
    @POST("events")
    fun trackEvents(@Query("dryRun") dryRun: Boolean, @Body events: List<TrackEventBody>): Single<List<TrackBatchEventResponse>>

    @GET("geo")
    fun getGeoInformation(): Single<GeoIspInformation>
}

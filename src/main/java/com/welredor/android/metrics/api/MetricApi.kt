package com.welredor.android.metrics.api

import com.welredor.android.metrics.api.models.MetricBody
import io.reactivex.Completable
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

/** The SDK's metrics upload: a batch of one context's metrics, for the user when there is one. */
internal interface MetricApi {
    @POST("metrics")
    fun trackMetrics(@Query("userId") userId: String?, @Body body: MetricBody): Completable
}

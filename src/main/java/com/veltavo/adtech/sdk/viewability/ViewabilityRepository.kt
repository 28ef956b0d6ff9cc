/*
 * Sends GET requests to the ad URLs handed to it through a Retrofit interface; the answer's body
 * is ignored.
 */
package com.veltavo.adtech.sdk.viewability

import com.veltavo.adtech.common.network.ApiFactory
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import retrofit2.http.GET
import retrofit2.http.Url

/** Calls the viewability URLs of the ads. */
internal class ViewabilityRepository(apiFactory: ApiFactory) {
    private val api = apiFactory.createRetrofit().create(ViewabilityApi::class.java)

    interface ViewabilityApi {
        @GET
        fun request(@Url url: String): Completable
    }

    /**
     * Nothing is sent until the Completable is subscribed, and then the call runs on the IO
     * scheduler.
     */
    fun requestUrl(url: String): Completable = api.request(url).subscribeOn(Schedulers.io())
}

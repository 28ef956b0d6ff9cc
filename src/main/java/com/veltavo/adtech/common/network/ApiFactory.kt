package com.veltavo.adtech.common.network

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

/**
 * Makes the ad SDK's Retrofit clients on the host's HTTP client. The modules' APIs take whole URLs,
 * so the base URL only completes Retrofit's setup.
 */
class ApiFactory(private val httpClient: OkHttpClient, private val baseUrl: String) {
    fun createRetrofit(): Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(httpClient)
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
}

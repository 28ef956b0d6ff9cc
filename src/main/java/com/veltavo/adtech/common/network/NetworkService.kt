package com.veltavo.adtech.common.network

import okhttp3.OkHttpClient

/** The ad SDK's HTTP client, and the Retrofit clients that its modules make on it. */
class NetworkService(val httpClient: OkHttpClient) {
    val apiFactory = ApiFactory(httpClient, "http://localhost/")
}

/** The SDK's dependencies provide the network service as their network client. */
typealias NetworkClient = NetworkService

package com.veltavo.adtech.sdk.kantar

/** The Kantar partner's settings: its SDK's endpoints and ids, the client and the app. */
data class KantarConfig(
    val config: KantarSdkConfig,
    val clientId: String,
    val appId: String,
    val libraryVersion: String?,
) {
    data class KantarSdkConfig(val partnerId: String, val siteId: String, val graphUrl: String, val videoTvUrl: String)
}

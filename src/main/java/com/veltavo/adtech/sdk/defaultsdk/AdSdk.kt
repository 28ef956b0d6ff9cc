package com.veltavo.adtech.sdk.defaultsdk

/**
 * [com.veltavo.adtech.sdk.defaultsdk.AdSdk] that also exposes a [StreamUrlResolver].
 */
interface AdSdk : com.veltavo.adtech.sdk.defaultsdk.AdSdk {
    /**
     * Lets callers fetch stream URLs from the same SDK instance.
     */
    val streamResolver: StreamUrlResolver
}

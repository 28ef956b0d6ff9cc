/*
 * Declares one call that resolves a stream URL asynchronously as an RxJava Single.
 */
package com.veltavo.adtech.sdk.defaultsdk

import com.veltavo.player.common.models.StreamMode

import io.reactivex.Single

interface StreamUrlResolver {
    fun fetchStreamUrl(mediaId: String, playbackId: String, streamMode: StreamMode): Single<String>
}

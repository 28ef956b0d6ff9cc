package com.veltavo.tve.player

import com.veltavo.adtech.sdk.defaultsdk.StreamUrlResolver
import com.veltavo.luna.LunaClient
import com.veltavo.player.common.errors.PlayerException
import com.veltavo.player.common.models.ContentMetadata
import com.veltavo.player.common.models.MediaRepresentationType
import com.veltavo.player.common.models.Playable
import com.veltavo.player.common.models.PlaybackInfoResolver
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.common.models.StreamMode
import io.reactivex.Single
import kotlinx.serialization.Serializable
import java.util.UUID

/**
 * The app's playback info: a video's playback request, which the ad SDK's stream resolver makes,
 * goes to the API's playback service, which answers with the video's streams. A refusal fails the
 * load with the service's error code.
 */
class ApiPlaybackInfoResolver(
    private val streamResolver: StreamUrlResolver,
    private val lunaClient: LunaClient,
) : PlaybackInfoResolver {
    @Serializable
    private data class PlaybackInfo(val streams: List<Stream> = emptyList())

    @Serializable
    private data class Stream(val url: String)

    @Serializable
    private data class Refusal(val error: String = "")

    override fun resolve(contentMetadata: ContentMetadata): Single<Playable> =
        streamResolver.fetchStreamUrl(contentMetadata.id, UUID.randomUUID().toString(), StreamMode.Vod)
            .map { request -> lunaClient.post("playback/${contentMetadata.id}", request) }
            .map { answer ->
                val streams = LunaClient.json.decodeFromString(PlaybackInfo.serializer(), answer).streams
                Playable(streams.map { StreamInfo(it.url, StreamMode.Vod, MediaRepresentationType.OTHER) })
            }
            .onErrorResumeNext { error: Throwable ->
                Single.error(
                    if (error is LunaClient.ApiException) {
                        val refusal = runCatching { LunaClient.json.decodeFromString(Refusal.serializer(), error.body) }.getOrNull()
                        PlayerException(refusal?.error ?: "${error.code}")
                    } else {
                        error
                    }
                )
            }
}

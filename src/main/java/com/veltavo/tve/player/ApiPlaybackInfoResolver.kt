package com.veltavo.tve.player

import com.veltavo.adtech.sdk.defaultsdk.StreamUrlResolver
import com.veltavo.luna.LunaClient
import com.veltavo.player.common.models.ApiErrorCode
import com.veltavo.player.common.models.ContentMetadata
import com.veltavo.player.common.models.HttpErrorContext
import com.veltavo.player.common.models.MediaRepresentationType
import com.veltavo.player.common.models.Playable
import com.veltavo.player.common.models.PlaybackInfoResolver
import com.veltavo.player.common.models.ResolverResult
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.common.models.StreamMode
import com.veltavo.player.playbackinfo.ResolverException
import io.reactivex.Single
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import java.util.UUID

/**
 * The app's playback info: a video's playback request, which the ad SDK's stream resolver makes,
 * goes to the API's playback service, which answers with the video's streams. A failure fails the
 * load with why (a [ResolverException]): the service's error code and HTTP status when it refused.
 */
class ApiPlaybackInfoResolver(
    private val streamResolver: StreamUrlResolver,
    private val lunaClient: LunaClient,
) : PlaybackInfoResolver {
    @Serializable
    private data class PlaybackInfo(val streams: List<Stream> = emptyList())

    /** A stream, and its timeline (its ad breaks) when it has one. */
    @Serializable
    private data class Stream(val url: String, val timeline: JsonElement? = null)

    @Serializable
    private data class Refusal(val error: String? = null)

    override fun resolve(contentMetadata: ContentMetadata): Single<Playable> =
        streamResolver.fetchStreamUrl(contentMetadata.id, UUID.randomUUID().toString(), StreamMode.Vod)
            .map { request -> lunaClient.post("playback/${contentMetadata.id}", request) }
            .map { answer ->
                val streams = LunaClient.json.decodeFromString(PlaybackInfo.serializer(), answer).streams
                Playable(streams.map { StreamInfo(it.url, StreamMode.Vod, MediaRepresentationType.OTHER, timelinePayload = it.timeline?.toString()) }, contentId = contentMetadata.id)
            }
            .onErrorResumeNext { error: Throwable -> Single.error(ResolverException(error.toResolverError())) }

    private fun Throwable.toResolverError(): ResolverResult.Error {
        if (this !is LunaClient.ApiException) return ResolverResult.Error(ApiErrorCode(null), message, this, null)
        val refusal = runCatching { LunaClient.json.decodeFromString(Refusal.serializer(), body) }.getOrNull()
        return ResolverResult.Error(ApiErrorCode(refusal?.error), message, this, HttpErrorContext(code))
    }
}

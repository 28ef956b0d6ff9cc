package com.veltavo.player.common.models

import kotlinx.serialization.Serializable

/** How a stream is delivered: on demand, a live channel, or a live programme started over. */
@Serializable
sealed class StreamMode {
    @Serializable
    object Vod : StreamMode()

    @Serializable
    object Channel : StreamMode()

    @Serializable
    object StartOverLive : StreamMode()

    @Serializable
    object StartOverOnNow : StreamMode()

    fun isLiveContent(): Boolean = this != Vod
}

/** The stream's manifest format. */
@Serializable
enum class MediaRepresentationType { DASH, HLS, OTHER }

/** Who serves the stream. */
@Serializable
data class StreamProvider(val name: String)

/** The playback session the stream belongs to. */
@Serializable
data class PlaybackSessionConfig(val sessionId: String)

/** A named point in the video, such as an intro or the credits. */
@Serializable
data class TimedVideoMarker(val type: String, val startMs: Long, val endMs: Long? = null)

/** The DRM vendor of the licence. */
@Serializable
enum class DrmProvider { WIDEVINE, PLAYREADY }

/** The DRM scheme the content is protected with. */
@Serializable
enum class DrmSchema { WIDEVINE, PLAYREADY, CLEARKEY }

/** Why playback rights end: the entitlement, or the licence itself. */
@Serializable
enum class ExpirationReason { ENTITLEMENT, LICENSE }

/** A failed HTTP request: its status, its URL and the body the server sent. */
data class HTTPErrorContext(val statusCode: Int, val url: String, val responseBody: String?)

package com.veltavo.mux.utils

import com.mux.stats.sdk.core.model.b
import com.veltavo.player.common.models.NetworkRequestDataType
import com.veltavo.player.common.models.NetworkRequestTrackType

/** Turns the player's network events into the SDK's request data. */
object EventUtils {
    /**
     * The request's type: "manifest", a media segment or its initialization by track ("video",
     * "audio", "media", "video_init", "audio_init", "media_init"), else "other".
     */
    fun applyRequestType(metric: b, dataType: NetworkRequestDataType, trackType: NetworkRequestTrackType) {
        val track = when (trackType) {
            NetworkRequestTrackType.VIDEO -> "video"
            NetworkRequestTrackType.AUDIO -> "audio"
            NetworkRequestTrackType.OTHER -> "media"
        }
        metric.V(
            when (dataType) {
                NetworkRequestDataType.MANIFEST -> "manifest"
                NetworkRequestDataType.MEDIA -> track
                NetworkRequestDataType.MEDIA_INITIALIZATION -> "${track}_init"
                NetworkRequestDataType.OTHER -> "other"
            },
        )
    }

    /** Each header once, its values joined by commas. */
    fun toResponseHeaders(headers: Map<String, List<String>>): Map<String, String> =
        headers.mapValues { (_, values) -> values.joinToString(",") }
}

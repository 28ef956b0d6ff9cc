package com.veltavo.adtech.sdk.playerservices

import com.veltavo.adtech.sdk.telemetry.PlaybackAttributes.PlaybackContentType
import com.veltavo.player.common.models.Playable
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.common.models.StreamMode
import com.veltavo.player.common.models.getStreamInfo

/** The telemetry's view of a playable. */
object PlaybackMapper {
    /** A VOD stream has a static manifest; a live one, or none known, a dynamic one. */
    fun toPlaybackType(playable: Playable): PlaybackContentType =
        if (playable.getStreamInfo(StreamInfo.Type.PRIMARY)?.streamMode == StreamMode.Vod) {
            PlaybackContentType.STATIC
        } else {
            PlaybackContentType.DYNAMIC
        }
}

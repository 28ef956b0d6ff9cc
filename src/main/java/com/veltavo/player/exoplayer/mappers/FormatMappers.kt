/*
 * Picks a codec family from the part of the format's codecs string before the first dot, so
 * "hvc1.1.6.L93.B0" maps to HEVC; a missing codecs string or an unlisted prefix gives UNKNOWN.
 */
package com.veltavo.player.exoplayer.mappers

import androidx.media3.common.Format
import com.veltavo.player.common.core.AudioCodecType
import com.veltavo.player.common.core.VideoCodecType

/** Names the codec family of a format from its RFC 6381 codecs string. */
object FormatMappers {
    fun mapVideoCodec(format: Format): VideoCodecType = when (format.codecs?.substringBefore('.')) {
        "avc1", "avc3" -> VideoCodecType.AVC
        "hvc1", "hev1" -> VideoCodecType.HEVC
        "dvh1", "dvhe", "dva1", "dvav" -> VideoCodecType.DOLBY_VISION
        "vp09", "vp9" -> VideoCodecType.VP9
        "av01" -> VideoCodecType.AV1
        else -> VideoCodecType.UNKNOWN
    }

    /**
     * Matching is case-sensitive, which is why both spellings of Opus are listed; "MP4A.40.2"
     * would give UNKNOWN.
     */
    fun mapAudioCodec(format: Format): AudioCodecType = when (format.codecs?.substringBefore('.')) {
        "mp4a" -> AudioCodecType.AAC
        "ac-3" -> AudioCodecType.AC3
        "ec-3" -> AudioCodecType.EAC3
        "ac-4" -> AudioCodecType.AC4
        "opus", "Opus" -> AudioCodecType.OPUS
        else -> AudioCodecType.UNKNOWN
    }
}

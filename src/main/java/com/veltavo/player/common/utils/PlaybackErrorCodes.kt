package com.veltavo.player.common.utils

import androidx.media3.common.PlaybackException

/**
 * The player's error codes, in the range 10000 to 11000, by category. Each category has a default
 * code; ExoPlayer's error codes map onto them by their group (1xxx miscellaneous, 2xxx input and
 * output, 3xxx parsing, 4xxx decoding, 5xxx audio track, 6xxx DRM).
 */
object PlaybackErrorCodes {
    object Category {
        enum class UnknownError(val code: Int) { DEFAULT(10000) }
        enum class NetworkError(val code: Int) { DEFAULT(10200) }
        enum class ParsingError(val code: Int) { DEFAULT(10300) }
        enum class DecoderError(val code: Int) { DEFAULT(10400) }
        enum class AudioTrackError(val code: Int) { DEFAULT(10500) }
        enum class DrmSessionError(val code: Int) { DEFAULT(10600) }
        enum class DrmLicenseError(val code: Int) { DEFAULT(10604) }
    }

    fun fromPlaybackException(exception: PlaybackException): Int = when (exception.errorCode) {
        PlaybackException.ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED,
        PlaybackException.ERROR_CODE_DRM_LICENSE_EXPIRED -> Category.DrmLicenseError.DEFAULT.code
        in 6000..6999 -> Category.DrmSessionError.DEFAULT.code
        in 5000..5999 -> Category.AudioTrackError.DEFAULT.code
        in 4000..4999 -> Category.DecoderError.DEFAULT.code
        in 3000..3999 -> Category.ParsingError.DEFAULT.code
        in 2000..2999 -> Category.NetworkError.DEFAULT.code
        else -> Category.UnknownError.DEFAULT.code
    }
}

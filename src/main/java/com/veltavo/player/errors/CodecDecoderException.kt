package com.veltavo.player.errors

import androidx.media3.exoplayer.mediacodec.MediaCodecDecoderException
import androidx.media3.exoplayer.mediacodec.MediaCodecInfo

/**
 * Exception that is thrown for codec decoder errors.
 */
class CodecDecoderException(override val cause: Throwable, codecInfo: MediaCodecInfo) :
    MediaCodecDecoderException(cause, codecInfo)

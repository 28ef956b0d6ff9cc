package com.veltavo.player.errors

import androidx.media3.exoplayer.mediacodec.o
import androidx.media3.exoplayer.mediacodec.u

/**
 * Exception that is thrown for codec decoder errors.
 */
class CodecDecoderException(override val cause: Throwable, codecInfo: u) : o(cause, codecInfo)

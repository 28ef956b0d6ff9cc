package com.veltavo.player.common.utils

import timber.log.Timber

/** Reports each playback error code the player meets to the log. */
object ErrorCodeReporter {
    fun report(errorCode: Int) = Timber.tag("PlayerErrorCode").w("Playback error %d", errorCode)
}

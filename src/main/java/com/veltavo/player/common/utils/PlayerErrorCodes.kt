package com.veltavo.player.common.utils

/** The player's error codes that name one cause. */
object PlayerErrorCodes {
    object Entitlement {
        /** The playback service refused the video because the user's package lacks it. */
        class MissingPackage {
            val code = 10101
        }
    }
}

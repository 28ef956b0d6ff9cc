/*
 * True when the config allows mobile-network streaming or offline playback.
 */
package com.veltavo.player.config

val PlayerConfig.isMobileOrOfflinePlayback: Boolean
    get() = isStreamOverMobileNetwork || isOfflinePlayback

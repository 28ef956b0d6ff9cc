/*
 * Mutable playback snapshot holding position, duration, ad flag and started flag; the ad flag
 * begins as null.
 */
package com.veltavo.adtech.kantar.module

import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.common.Timestamp

data class PlaybackState(
    var position: Timestamp = Timestamp(0L),
    var duration: Duration = Duration(0L),
    var isInAd: Boolean? = null,
    var isStarted: Boolean = false,
)

package com.veltavo.adtech.sdk.telemetry

import com.ralranex.adtech.common.Duration
import com.ralranex.adtech.common.Playhead

/** One linear ad, with the break it plays in. */
interface LinearAdAttributes : AdTelemetryAttributes, AdBreakAttributes {
    val adIndexInBreak: Int
    val adStartPosition: Playhead
    val adDuration: Duration
    val linearAdType: LinearAdType

    enum class LinearAdType { AD, FILLER, KIDS_BUMPER, SPONSOR }
}

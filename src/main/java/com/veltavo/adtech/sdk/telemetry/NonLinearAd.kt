package com.veltavo.adtech.sdk.telemetry

import com.ralranex.adtech.common.Duration
import com.ralranex.adtech.common.Playhead

/** An ad shown beside the content, such as a pause ad. */
interface NonLinearAd : TelemetryAttributes {
    val nonLinearAdType: Type
    val adStartPosition: Playhead?
    val adDuration: Duration? get() = null

    enum class Type { PAUSE_AD }
}

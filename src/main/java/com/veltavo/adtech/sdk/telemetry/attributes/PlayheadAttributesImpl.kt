package com.veltavo.adtech.sdk.telemetry.attributes

import com.veltavo.adtech.sdk.telemetry.DurationTelemetry
import com.ralranex.adtech.common.Playhead

/**
 * Both positions are private; callers read them only through startTime and endTime.
 */
data class PlayheadAttributesImpl(
    private val streamPosition: Playhead,
    private val contentPosition: Playhead
) : DurationTelemetry {

    override val startTime: Long
        get() = contentPosition.positionMs

    override val endTime: Long
        get() = streamPosition.positionMs
}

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
    /** From the stream and content positions in milliseconds; no position in the ad is kept. */
    constructor(streamPositionMs: Long, contentPositionMs: Long, adPositionMs: Long?) :
        this(Playhead(streamPositionMs), Playhead(contentPositionMs))

    override val startTime: Long
        get() = contentPosition.positionMs

    override val endTime: Long
        get() = streamPosition.positionMs
}

/** The partners' reporters build the playhead attributes under this name. */
typealias PlayheadAttributes = PlayheadAttributesImpl

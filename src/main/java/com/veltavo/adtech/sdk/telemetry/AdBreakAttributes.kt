/*
 * Declares the telemetry fields that describe an ad break, which linear ad attributes inherit.
 */
package com.veltavo.adtech.sdk.telemetry

import com.ralranex.adtech.common.Duration
import com.ralranex.adtech.common.Playhead

/** The ad break an event belongs to. */
interface AdBreakAttributes : TelemetryAttributes {
    val adBreakStartPosition: Playhead
    val adBreakDuration: Duration
    /**
     * A separate enum from AdRange's placement enum, so its values must be mapped across.
     */
    val adBreakType: AdBreakStreamPosition
    val typeIndex: Int
    val adCount: Int
    val breakId: String
    val id: String

    enum class AdBreakStreamPosition { PREROLL, MIDROLL, POSTROLL }
}

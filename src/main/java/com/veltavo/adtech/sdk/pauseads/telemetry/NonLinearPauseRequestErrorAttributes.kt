/*
 * Combines playback, playhead and error descriptor parts into the attributes of a dynamic pause-ad
 * request error event; each interface's members are forwarded to the matching wrapped object.
 */
package com.veltavo.adtech.sdk.pauseads.telemetry

import com.veltavo.adtech.sdk.pauseads.telemetry.events.DynamicPauseAdRequestErrorEvent
import com.veltavo.adtech.sdk.telemetry.DurationTelemetry
import com.veltavo.adtech.sdk.telemetry.EventDescriptor
import com.veltavo.adtech.sdk.telemetry.PlaybackAttributes

data class NonLinearPauseRequestErrorAttributesImpl(
    private val playbackAttributes: PlaybackAttributes,
    private val playheadAttributes: DurationTelemetry,
    private val errorAttributes: EventDescriptor
) : DynamicPauseAdRequestErrorEvent.Attributes,
    PlaybackAttributes by playbackAttributes,
    DurationTelemetry by playheadAttributes,
    EventDescriptor by errorAttributes {

    /**
     * Explicit text replaces the data-class default and lists the three wrapped parts.
     */
    override fun toString(): String =
        "NonLinearPauseRequestErrorAttributeImpl(playbackAttributes=" + playbackAttributes +
            ", playheadAttributes=" + playheadAttributes +
            ", errorAttributes=" + errorAttributes + ")"
}

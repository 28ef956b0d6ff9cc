/*
 * Bundles the attributes of a pause-ad asset load error event by forwarding playback, playhead, ad
 * and error descriptor members, each to its own wrapped object, so one instance satisfies all four
 * interfaces.
 */
package com.veltavo.adtech.sdk.pauseads.telemetry

import com.veltavo.adtech.sdk.telemetry.AdTelemetryAttributes
import com.veltavo.adtech.sdk.telemetry.DurationTelemetry
import com.veltavo.adtech.sdk.telemetry.EventDescriptor
import com.veltavo.adtech.sdk.telemetry.PlaybackAttributes
import com.veltavo.adtech.sdk.pauseads.telemetry.events.PauseAdAssetLoadErrorEvent

data class NonLinearAssetLoadAttributesImpl(
    private val playbackAttributes: PlaybackAttributes,
    private val playheadAttributes: DurationTelemetry,
    private val adAttributes: AdTelemetryAttributes,
    private val errorAttributes: EventDescriptor
) : PauseAdAssetLoadErrorEvent.PauseAdAssetLoadAttributes,
    PlaybackAttributes by playbackAttributes,
    DurationTelemetry by playheadAttributes,
    AdTelemetryAttributes by adAttributes,
    EventDescriptor by errorAttributes {

    /**
     * Replaces the generated text with a fixed label that lists the four wrapped parts through
     * their own toString.
     */
    override fun toString(): String =
        "NonLinearAssetLoadAttributes(playbackAttributes=" + playbackAttributes +
            ", playheadAttributes=" + playheadAttributes +
            ", adAttributes=" + adAttributes +
            ", errorAttributes=" + errorAttributes + ")"
}

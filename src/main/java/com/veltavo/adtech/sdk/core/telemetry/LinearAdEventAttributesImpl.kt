package com.veltavo.adtech.sdk.core.telemetry

import com.veltavo.adtech.sdk.telemetry.LinearAdAttributes
import com.veltavo.adtech.sdk.telemetry.PlaybackAttributes
import com.veltavo.adtech.sdk.telemetry.DurationTelemetry
import com.veltavo.adtech.sdk.telemetry.events.LinearAdEvent

/**
 * Default [LinearAdEvent.LinearAdAttributes] implementation that combines ad, ad break, playback,
 * and playhead attribute instances to provide information about a specific linear ad.
 * @property linearAdAttributes - information about the linear ad being played
 * @property playbackAttributes - information about the content being played
 * @property playheadAttributes - information about the playhead
 */
internal data class LinearAdEventAttributesImpl(
    private val linearAdAttributes: LinearAdAttributes,
    private val playbackAttributes: PlaybackAttributes,
    private val playheadAttributes: DurationTelemetry
) : LinearAdEvent.LinearAdAttributes,
    LinearAdAttributes by linearAdAttributes,
    PlaybackAttributes by playbackAttributes,
    DurationTelemetry by playheadAttributes

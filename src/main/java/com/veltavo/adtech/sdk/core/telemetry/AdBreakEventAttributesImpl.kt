package com.veltavo.adtech.sdk.core.telemetry

import com.veltavo.adtech.sdk.telemetry.AdBreakAttributes
import com.veltavo.adtech.sdk.telemetry.PlaybackAttributes
import com.veltavo.adtech.sdk.telemetry.DurationTelemetry
import com.veltavo.adtech.sdk.telemetry.events.AdBreakEvent

/**
 * Default [AdBreakEvent.AdBreakAttributes] implementation that combines ad break, playback,
 * and playhead attribute instances to provide information about a specific ad break.
 * @property adBreakAttributes - information about the ad break
 * @property playbackAttributes - information about the content being played
 * @property playheadAttributes - information about the playhead
 */
internal data class AdBreakEventAttributesImpl(
    private val adBreakAttributes: AdBreakAttributes,
    private val playbackAttributes: PlaybackAttributes,
    private val playheadAttributes: DurationTelemetry
) : AdBreakEvent.AdBreakAttributes,
    AdBreakAttributes by adBreakAttributes,
    PlaybackAttributes by playbackAttributes,
    DurationTelemetry by playheadAttributes

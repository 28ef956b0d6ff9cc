/*
 * Builds the attributes of a non-linear ad beacon event from parts: playback, playhead and VAST
 * beacon members are forwarded to three wrapped objects, while the ad type and start position are
 * held directly.
 */
package com.veltavo.adtech.sdk.pauseads.telemetry

import com.veltavo.adtech.sdk.telemetry.DurationTelemetry
import com.veltavo.adtech.sdk.telemetry.NonLinearAd
import com.veltavo.adtech.sdk.telemetry.PlaybackAttributes
import com.veltavo.adtech.sdk.telemetry.VastAdBeacon
import com.veltavo.adtech.sdk.telemetry.events.NonLinearAdBeaconEvent
import com.ralranex.adtech.common.Playhead

/**
 * With no override, the generated equals and toString cover all five constructor values, private
 * ones included.
 */
data class NonLinearAdBeaconEventAttributesImpl(
    override val nonLinearAdType: NonLinearAd.Type,
    private val playbackAttributes: PlaybackAttributes,
    private val playheadAttributes: DurationTelemetry,
    private val vastAdBeaconAttributes: VastAdBeacon,
    override val adStartPosition: Playhead?
) : NonLinearAdBeaconEvent.NonLinearAdBeaconAttributes,
    PlaybackAttributes by playbackAttributes,
    DurationTelemetry by playheadAttributes,
    VastAdBeacon by vastAdBeaconAttributes

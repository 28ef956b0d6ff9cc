package com.veltavo.adtech.sdk.telemetry.events

import com.veltavo.adtech.sdk.telemetry.DurationTelemetry
import com.veltavo.adtech.sdk.telemetry.ErrorAwareTelemetry
import com.veltavo.adtech.sdk.telemetry.NonLinearAd
import com.veltavo.adtech.sdk.telemetry.PlaybackAttributes
import com.veltavo.adtech.sdk.telemetry.TelemetryEvent
import com.veltavo.adtech.sdk.telemetry.VastAdBeacon

/** A non-linear ad's beacon as it is sent. */
data class NonLinearAdBeaconEvent(override val payload: NonLinearAdBeaconAttributes) : TelemetryEvent {
    override val name = "com.ralranex.adtech.nonlinearad.beacon"

    /** The ad's kind and beacon, the playback and the playhead. */
    interface NonLinearAdBeaconAttributes : NonLinearAd, PlaybackAttributes, DurationTelemetry, VastAdBeacon
}

/** A non-linear ad's beacon that failed or was refused. */
data class NonLinearAdBeaconErrorEvent(override val payload: NonLinearAdBeaconErrorAttributes) : TelemetryEvent {
    override val name = "com.ralranex.adtech.nonlinearad.beaconerror"

    /** The beacon's attributes and its result; the request is labeled by the beacon's URL. */
    interface NonLinearAdBeaconErrorAttributes : NonLinearAdBeaconEvent.NonLinearAdBeaconAttributes, ErrorAwareTelemetry {
        override val label: String get() = url
    }
}

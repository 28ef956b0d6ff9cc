package com.veltavo.adtech.sdk.telemetry.events

import com.veltavo.adtech.sdk.telemetry.DurationTelemetry
import com.veltavo.adtech.sdk.telemetry.PlaybackAttributes
import com.veltavo.adtech.sdk.telemetry.TelemetryEvent

/** An ad break's tracking event, named by what happened to the break. */
sealed class AdBreakEvent(override val name: String) : TelemetryEvent {
    abstract val attributes: AdBreakAttributes

    override val payload: AdBreakAttributes
        get() = attributes

    /** The break, the playback and the playhead of the event. */
    interface AdBreakAttributes :
        com.veltavo.adtech.sdk.telemetry.AdBreakAttributes,
        PlaybackAttributes,
        DurationTelemetry
}

data class AdBreakStartedEvent(override val attributes: AdBreakEvent.AdBreakAttributes) :
    AdBreakEvent("com.ralranex.adtech.adbreak.started")

data class AdBreakCompletedEvent(override val attributes: AdBreakEvent.AdBreakAttributes) :
    AdBreakEvent("com.ralranex.adtech.adbreak.completed")

data class AdBreakSkippedEvent(override val attributes: AdBreakEvent.AdBreakAttributes) :
    AdBreakEvent("com.ralranex.adtech.adbreak.skipped")

/*
 * Gives a linear ad's tracking events as one sealed class whose subclasses differ only in the
 * fixed event name they pass up. Each subclass carries the same nested attribute type, which joins
 * the shared linear-ad attributes with playback and duration attributes. Whoever reports an event
 * picks the subclass for what happened and hands it one attribute object. Consumers can then read
 * name and payload through TelemetryEvent without knowing the subclass.
 */
package com.veltavo.adtech.sdk.telemetry.events

import com.veltavo.adtech.sdk.telemetry.DurationTelemetry
import com.veltavo.adtech.sdk.telemetry.PlaybackAttributes
import com.veltavo.adtech.sdk.telemetry.TelemetryEvent

/** A linear ad's tracking event, named by what happened to the ad. */
sealed class LinearAdEvent(override val name: String) : TelemetryEvent {
    /**
     * Each subclass fills this from its constructor, so it is also part of the data class's equals
     * and toString.
     */
    abstract val attributes: LinearAdAttributes

    /**
     * Narrows TelemetryEvent's payload to the combined attribute type and returns the attributes
     * object itself, so a reader of payload and a reader of attributes get the same object.
     */
    override val payload: LinearAdAttributes
        get() = attributes

    /** The ad and its break, the playback and the playhead of the event. */
    interface LinearAdAttributes :
        com.veltavo.adtech.sdk.telemetry.LinearAdAttributes,
        PlaybackAttributes,
        DurationTelemetry
}

data class LinearAdStartedEvent(override val attributes: LinearAdEvent.LinearAdAttributes) :
    LinearAdEvent("com.ralranex.adtech.linearad.started")

data class LinearAdFirstQuartileEvent(override val attributes: LinearAdEvent.LinearAdAttributes) :
    LinearAdEvent("com.ralranex.adtech.linearad.firstquartile")

data class LinearAdMidpointEvent(override val attributes: LinearAdEvent.LinearAdAttributes) :
    LinearAdEvent("com.ralranex.adtech.linearad.midpoint")

data class LinearAdThirdQuartileEvent(override val attributes: LinearAdEvent.LinearAdAttributes) :
    LinearAdEvent("com.ralranex.adtech.linearad.thirdquartile")

/**
 * Built just like the milestone events; only the name string sets it apart.
 */
data class LinearAdHeartbeatEvent(override val attributes: LinearAdEvent.LinearAdAttributes) :
    LinearAdEvent("com.ralranex.adtech.linearad.heartbeat")

data class LinearAdCompletedEvent(override val attributes: LinearAdEvent.LinearAdAttributes) :
    LinearAdEvent("com.ralranex.adtech.linearad.completed")

data class LinearAdSkippedEvent(override val attributes: LinearAdEvent.LinearAdAttributes) :
    LinearAdEvent("com.ralranex.adtech.linearad.skipped")

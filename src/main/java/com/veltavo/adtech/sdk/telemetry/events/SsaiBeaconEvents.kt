/*
 * Turns the beaconing module's telemetry records into telemetry events for ad-break beacons,
 * linear-ad beacons and linear-ad beacons that failed. The attribute classes form a chain:
 * BeaconPlaybackAttributes reads the content, details, playhead and beacon attribute,
 * AdBreakBeaconAttributes adds the break from the record's metadata, and LinearAdBeaconAttributes
 * adds the ad. That last step compiles only because a CombinedTelemetry can be passed where an
 * AdBreakTelemetry is expected. The error attributes branch off the base class and take the failed
 * beacon from the record's beacon field. Each property is computed once, when the object is built,
 * and not again on each read.
 */
package com.veltavo.adtech.sdk.telemetry.events

import com.ralranex.adtech.common.Ad
import com.ralranex.adtech.common.Duration
import com.ralranex.adtech.common.Playhead
import com.veltavo.adtech.core.models.ads.AdBreak
import com.veltavo.adtech.core.models.ads.LinearAd
import com.veltavo.adtech.sdk.telemetry.AdBreakAttributes
import com.veltavo.adtech.sdk.telemetry.AppState
import com.veltavo.adtech.sdk.telemetry.BeaconTelemetry
import com.veltavo.adtech.sdk.telemetry.DurationTelemetry
import com.veltavo.adtech.sdk.telemetry.ErrorAwareTelemetry
import com.veltavo.adtech.sdk.telemetry.EventDescriptor
import com.veltavo.adtech.sdk.telemetry.LinearAdAttributes
import com.veltavo.adtech.sdk.telemetry.PlaybackAttributes
import com.veltavo.adtech.sdk.telemetry.TelemetryEvent
import com.veltavo.adtech.sdk.telemetry.attributes.toStreamingManifestType
import com.veltavo.adtech.ssaibeaconing.domain.Beacon
import com.veltavo.adtech.ssaibeaconing.utils.datamodel.AdBreakTelemetry
import com.veltavo.adtech.ssaibeaconing.utils.datamodel.AdTelemetry
import com.veltavo.adtech.ssaibeaconing.utils.datamodel.BeaconTelemetryAttribute
import com.veltavo.adtech.ssaibeaconing.utils.datamodel.CombinedTelemetry
import com.veltavo.adtech.ssaibeaconing.utils.datamodel.Content
import com.veltavo.adtech.ssaibeaconing.utils.datamodel.Details
import com.veltavo.adtech.ssaibeaconing.utils.datamodel.Playhead as BeaconPlayhead

/** An ad break's beacon that the beaconing module sent. */
data class AdBreakBeaconEvent(override val payload: AdBreakBeaconAttributes) : TelemetryEvent {
    override val name = "com.ralranex.adtech.adbreak.beacon"
}

/** A linear ad's beacon that the beaconing module sent. */
data class LinearAdBeaconEvent(override val payload: LinearAdBeaconAttributes) : TelemetryEvent {
    override val name = "com.ralranex.adtech.linearad.beacon"
}

/** A linear ad's beacon that could not be sent, with the module's message. */
data class LinearAdBeaconErrorEvent(val message: String, override val payload: LinearAdBeaconErrorAttributes) : TelemetryEvent {
    /**
     * message is held beside the payload, which builds its own description from the record's error
     * name and message.
     */
    override val name = "com.ralranex.adtech.linearad.beaconerror"
}

/**
 * A beacon's playback (the video and playback), playhead (content and stream positions) and the
 * beacon: its URL, its place among the beacons of its kind (status) and their count (code).
 */
open class BeaconPlaybackAttributes(content: Content, details: Details, playhead: BeaconPlayhead, attribute: BeaconTelemetryAttribute) :
    PlaybackAttributes, DurationTelemetry, BeaconTelemetry {
    override val contentId = content.videoId
    /**
     * A playback without an id reports an empty string, not null.
     */
    override val playbackId = details.playBackId.orEmpty()
    /**
     * A missing stream type falls back to STATIC, so a record without details reads as a fixed
     * manifest.
     */
    override val streamingManifestType = details.streamType?.toStreamingManifestType() ?: PlaybackAttributes.PlaybackContentType.STATIC
    /**
     * Both times come from the same playhead, in milliseconds: startTime from its content
     * position, endTime from its stream position.
     */
    override val startTime = playhead.contentPosition.milliseconds
    override val endTime = playhead.streamPosition.milliseconds
    /**
     * The label is the URI that the beacon's method call requests.
     */
    override val label = attribute.beacon.methodCall.uri
    override val beaconStatus = attribute.index
    /**
     * This is the beacon subclass's simple name, for example "Quartile" for
     * LinearAdBeacon.Quartile; a class with no simple name gives an empty string.
     */
    override val beaconType = attribute.beacon::class.simpleName.orEmpty()
    override val beaconCode = attribute.typeCount
}

/** An ad break's beacon with its break. */
open class AdBreakBeaconAttributes(telemetry: AdBreakTelemetry) :
    BeaconPlaybackAttributes(telemetry.content, telemetry.details, telemetry.playhead, telemetry.attribute), AdBreakAttributes {
    /**
     * The break's start is taken on the stream clock, from the playhead's stream break start
     * position.
     */
    override val adBreakStartPosition = Playhead(telemetry.playhead.streamBreakStartPosition.milliseconds)
    override val adBreakDuration: Duration = telemetry.metadata.duration
    /**
     * The when must cover every AdBreak.Type, so adding a type breaks the build until it is mapped
     * here; UNKNOWN is reported as MIDROLL.
     */
    override val adBreakType = when (telemetry.metadata.type) {
        AdBreak.Type.PREROLL -> AdBreakAttributes.AdBreakStreamPosition.PREROLL
        AdBreak.Type.POSTROLL -> AdBreakAttributes.AdBreakStreamPosition.POSTROLL
        AdBreak.Type.MIDROLL, AdBreak.Type.UNKNOWN -> AdBreakAttributes.AdBreakStreamPosition.MIDROLL
    }
    override val typeIndex = telemetry.metadata.index
    override val adCount = telemetry.metadata.adCount
    /**
     * breakId takes the metadata's id, while id below takes the metadata's name.
     */
    override val breakId = telemetry.metadata.id
    override val id = telemetry.metadata.name
}

/** A linear ad's beacon with its ad and break. */
class LinearAdBeaconAttributes(telemetry: CombinedTelemetry) : AdBreakBeaconAttributes(telemetry), LinearAdAttributes {
    /**
     * The ad is the record's result, and the remaining ad fields come from its beaconType, which
     * here holds the ad's index, duration and type.
     */
    override val ad: Ad = telemetry.result
    override val adIndexInBreak = telemetry.beaconType.index
    /**
     * Measured on the stream clock, like the break's start position.
     */
    override val adStartPosition = Playhead(telemetry.playhead.streamAdStartPosition.milliseconds)
    override val adDuration: Duration = telemetry.beaconType.duration
    /**
     * Maps the four LinearAd types one to one; the when has to stay exhaustive.
     */
    override val linearAdType = when (telemetry.beaconType.type) {
        LinearAd.Type.AD -> LinearAdAttributes.LinearAdType.AD
        LinearAd.Type.FILLER -> LinearAdAttributes.LinearAdType.FILLER
        LinearAd.Type.KIDS_BUMPER -> LinearAdAttributes.LinearAdType.KIDS_BUMPER
        LinearAd.Type.SPONSOR -> LinearAdAttributes.LinearAdType.SPONSOR
    }
}

/** A beacon that could not be sent: the beacon, and the module's error as the request's result. */
class LinearAdBeaconErrorAttributes(telemetry: AdTelemetry) :
    BeaconPlaybackAttributes(telemetry.content, telemetry.details, telemetry.playhead, telemetry.beacon), ErrorAwareTelemetry, EventDescriptor {
    /**
     * The result is derived from the module's error code alone.
     */
    override val result: ErrorAwareTelemetry.ResultType = ErrorAwareTelemetry.ResultType.ResultBase.create(telemetry.errorCode)
    /**
     * An error name "Timeout" with message "no answer" gives "Timeout: no answer".
     */
    override val description: String = "${telemetry.errorName}: ${telemetry.message}"
    override val appState = AppState.BACKGROUND
}

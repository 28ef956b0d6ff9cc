/*
 * Turns beacon-sent events into telemetry objects for break-level and ad-level beacons. Each one
 * bundles the break metadata, the beacon with its index and same-kind event count, the video id,
 * the stream type, and playhead positions taken from the current StreamEvent. The count helpers
 * choose the event list that matches the beacon's subtype.
 */
package com.veltavo.adtech.ssaibeaconing.utils

import com.veltavo.adtech.core.models.ads.AdBreak
import com.veltavo.adtech.core.models.ads.LinearAd
import com.veltavo.adtech.core.modules.events.StreamEvent
import com.veltavo.adtech.core.services.resolveAd
import com.veltavo.adtech.ssaibeaconing.domain.LinearAdBeacon
import com.veltavo.adtech.ssaibeaconing.domain.LinearAdBreakBeacon
import com.veltavo.adtech.ssaibeaconing.module.BeaconSent
import com.veltavo.adtech.ssaibeaconing.utils.attributes.AdBreakAttributes
import com.veltavo.adtech.ssaibeaconing.utils.datamodel.Ad
import com.veltavo.adtech.ssaibeaconing.utils.datamodel.AdBreakTelemetry
import com.veltavo.adtech.ssaibeaconing.utils.datamodel.BeaconTelemetryAttribute
import com.veltavo.adtech.ssaibeaconing.utils.datamodel.CombinedTelemetry
import com.veltavo.adtech.ssaibeaconing.utils.datamodel.Content
import com.veltavo.adtech.ssaibeaconing.utils.datamodel.Details
import com.veltavo.adtech.ssaibeaconing.utils.datamodel.Playhead

fun BeaconSent.LinearAdBreakBeaconSent.toAdBreakTelemetry(
    streamEvent: StreamEvent
): AdBreakTelemetry {
    val attributes = AdBreakAttributes(adBreak)
    // typeCount is how many events of this beacon's kind the break lists; for example, an End
    // beacon with two entries in events.ends gives 2.
    val beaconAttribute = BeaconTelemetryAttribute(
        beacon = beacon,
        index = beaconIndex,
        typeCount = countBreakEvents(beacon, adBreak.events)
    )
    val contentModel = Content(
        videoId = adBreakEvent.videoId
    )
    val detailsModel = Details(
        streamType = adBreakEvent.streamType
    )
    // A break beacon has no ad of its own, so both the break start and the ad start take the
    // break's stream start position.
    val playheadModel = Playhead(
        contentPosition = streamEvent.playbackPosition.contentPosition,
        streamBreakStartPosition = adBreak.streamStartPosition,
        streamPosition = streamEvent.playbackPosition.streamPosition,
        streamAdStartPosition = adBreak.streamStartPosition
    )

    return object : AdBreakTelemetry {
        override val metadata = attributes
        override val attribute = beaconAttribute
        override val content = contentModel
        override val details = detailsModel
        override val playhead = playheadModel
    }
}

fun BeaconSent.LinearAdBeaconSent.toAdTelemetry(
    streamEvent: StreamEvent
): CombinedTelemetry {
    val adResult = resolveAd(adInfo)
    // When adInfo has no adId, the literal "ad_id_unavailable" is used, so id is never null.
    val adModel = Ad(
        index = adEvent.adIndex,
        id = adInfo.adId ?: "ad_id_unavailable",
        type = adEvent.ad.type,
        duration = adEvent.ad.duration
    )
    val attributes = AdBreakAttributes(adBreak)
    val beaconAttribute = BeaconTelemetryAttribute(
        beacon = beacon,
        index = beaconIndex,
        typeCount = countBeaconEvents(beacon, adEvent.ad.events)
    )
    val contentModel = Content(
        videoId = adEvent.videoId
    )
    val detailsModel = Details(
        streamType = adEvent.streamType
    )
    // Unlike the break mapping, streamAdStartPosition here is the ad's own stream start, not the
    // break's.
    val playheadModel = Playhead(
        contentPosition = streamEvent.playbackPosition.contentPosition,
        streamBreakStartPosition = adBreak.streamStartPosition,
        streamPosition = streamEvent.playbackPosition.streamPosition,
        streamAdStartPosition = adEvent.ad.streamStartPosition
    )

    return object : CombinedTelemetry {
        override val beaconType = adModel
        override val metadata = attributes
        override val attribute = beaconAttribute
        override val result = adResult
        override val content = contentModel
        override val details = detailsModel
        override val playhead = playheadModel
    }
}

/**
 * The when has no else branch, so each LinearAdBeacon subtype must be listed, and a new subtype
 * stops compiling here. Quartile counts every quartile entry together, and Custom gives 0 when
 * customEvents is null.
 */
fun countBeaconEvents(beacon: LinearAdBeacon, events: LinearAd.Events): Int {
    return when (beacon) {
        is LinearAdBeacon.Impression -> events.impressions.size
        is LinearAdBeacon.Start -> events.start.size
        is LinearAdBeacon.Quartile -> events.quartiles.size
        is LinearAdBeacon.Click -> events.clicks.size
        is LinearAdBeacon.Error -> events.errors.size
        is LinearAdBeacon.Complete -> events.completions.size
        is LinearAdBeacon.Custom -> events.customEvents?.size ?: 0
    }
}

/**
 * Only End and Start exist for break beacons, and each maps to its matching list in
 * AdBreak.Events.
 */
fun countBreakEvents(type: LinearAdBreakBeacon, events: AdBreak.Events): Int {
    return when (type) {
        is LinearAdBreakBeacon.End -> events.ends.size
        is LinearAdBreakBeacon.Start -> events.starts.size
    }
}

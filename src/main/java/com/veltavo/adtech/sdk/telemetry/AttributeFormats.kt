/*
 * Builds human-readable debugging strings for telemetry attribute types, with one extension
 * function per type. Most take a Verbosity: Minimal gives a short summary, usually on one line,
 * and Verbose gives a labeled block with one field per line. The VAST beacon formatter has only
 * one form. Each string starts as an indented raw string passed through trimIndent, which drops
 * the blank first and last lines and the shared leading indentation. The functions keep no state.
 */
package com.veltavo.adtech.sdk.telemetry

/**
 * Human-readable debugging string for [AdTelemetryAttributes].
 */
internal fun AdTelemetryAttributes.describeAd(verbosity: Verbosity) = when (verbosity) {
    // The minimal form shows only the ad id and how many impression beacons the ad has, counted
    // with count().
    Verbosity.Minimal -> """
            Ad Attributes:  Ad Id: ${ad.adId} |   AdImpression Count: ${ad.beaconsImpressions.count()}
        """.trimIndent()

    // The verbose form prints the first creative separately, or null when the creatives list is
    // empty, and then the whole list.
    Verbosity.Verbose -> """
            Ad Attributes:
                Ad Id: ${ad.adId}
                Ad adobeExtension: ${ad.adSourceMetadata} 
                Ad impression: ${ad.beaconsImpressions} 
                Ad creative: ${ad.creatives.firstOrNull()} 
                Ad creatives: ${ad.creatives} 
                Ad adSource: ${ad.adSource} 
                Ad fourAidExtension: ${ad.copy} 
        """.trimIndent()
}

internal fun AdBreakAttributes.describeAdBreak(verbosity: Verbosity) = when (verbosity) {
    Verbosity.Minimal -> """
            Ad Break Attributes: AdBreak Type: $adBreakType  |   Type Index: $typeIndex
        """.trimIndent()

    Verbosity.Verbose -> """
            Ad Break Attributes:
                AdBreak StartPosition: $adBreakStartPosition
                AdBreak Duration: $adBreakDuration
                AdBreak Type: $adBreakType
                Type Index: $typeIndex
                Ad Count: $adCount
                Break ID: $breakId
                ID: $id
        """.trimIndent()
}

internal fun BeaconTelemetry.describeBeacon(verbosity: Verbosity) = when (verbosity) {
    Verbosity.Minimal -> """
            Beacon Attributes:
                Beacon Type: $beaconType    |   Beacon Index: $beaconStatus  |   URL: $label
        """.trimIndent()

    Verbosity.Verbose -> """
            Beacon Attributes:
                Beacon Type: $beaconType
                Beacon Index: $beaconStatus
                Type Count: $beaconCode
                URL: $label
        """.trimIndent()
}

/**
 * Unlike the other minimal forms, this one has no header line, so the result is only the
 * impact-scope line.
 */
internal fun EventDescriptor.describeError(verbosity: Verbosity) = when (verbosity) {
    Verbosity.Minimal -> """
                User Impact Scope: $appState
        """.trimIndent()

    // A null description prints as "N/A" instead of the text "null".
    Verbosity.Verbose -> """
            Error Attributes:
                User Impact Scope: $appState
                Stack Trace: ${description ?: "N/A"}
        """.trimIndent()
}

internal fun Labeled.describeHttpRequest(verbosity: Verbosity) = when (verbosity) {
    // Both verbosity levels share one branch, so the output is identical either way.
    Verbosity.Minimal,
    Verbosity.Verbose -> """
            HTTP Request Attributes:
                URL: $label
        """.trimIndent()
}

internal fun ErrorAwareTelemetry.describeHttpResult(verbosity: Verbosity): String {
    // This when is used as a value and has no else branch, so it must cover every ResultType case.
    // A response shows its status code and a network failure shows its throwable.
    val resultDetail = when (val r = result) {
        is ErrorAwareTelemetry.ResultType.ResultBase -> """
                Result: HTTP Response |   Response Code: ${r.code}
        """

        is ErrorAwareTelemetry.ResultType.NetworkError -> """
                Result: Network Error   |   Throwable: ${r.throwable}
        """
    }
    return when (verbosity) {
        // The detail is trimmed before it is inserted, which removes its own blank lines and
        // indentation. The outer trimIndent then sees it as a single line at the block's common
        // indent.
        Verbosity.Minimal -> """
            HTTP Result Attributes:
                ${resultDetail.trimIndent()}
        """.trimIndent()

        Verbosity.Verbose -> """
            HTTP Result Attributes:
                URL: $label
                ${resultDetail.trimIndent()}
        """.trimIndent()
    }
}

internal fun LinearAdAttributes.describeLinearAd(verbosity: Verbosity) = when (verbosity) {
    Verbosity.Minimal -> """
            Linear Ad Attributes: Ad Start Position: $adStartPosition |   Ad Duration: $adDuration
        """.trimIndent()

    Verbosity.Verbose -> """
            Linear Ad Attributes:
                Ad Index in Break: $adIndexInBreak
                Ad Start Position: $adStartPosition
                Ad Duration: $adDuration
                Linear Ad Type: $linearAdType
        """.trimIndent()
}

internal fun NonLinearAd.describeNonLinearAd(verbosity: Verbosity): String {
    // A null start position or duration becomes an empty string, so that field is left out of the
    // text.
    val adPosition = adStartPosition?.let { "Ad Start Position: $it" } ?: ""
    val adDuration = adDuration?.let { "Ad Duration: $it" } ?: ""
    return when (verbosity) {
        // When a field is empty, its "|" separator still appears with nothing after it.
        Verbosity.Minimal -> """
                Non-Linear Ad Type: $nonLinearAdType    |   $adPosition|   $adDuration
        """.trimIndent()

        // An empty field here leaves a whitespace-only line inside the block.
        Verbosity.Verbose -> """
                Non-Linear Ad Attributes:
                    Non-Linear Ad Type: $nonLinearAdType
                    $adPosition
                    $adDuration
            """.trimIndent()
    }
}

internal fun PlaybackAttributes.describePlayback(verbosity: Verbosity) = when (verbosity) {
    Verbosity.Minimal -> """
            Playback Attributes: Content ID: $contentId | Playback ID: $playbackId
        """.trimIndent()

    Verbosity.Verbose -> """
            Playback Attributes:
                Content ID: $contentId
                Playback ID: $playbackId
                Streaming Manifest Type: $streamingManifestType
        """.trimIndent()
}

/**
 * Stream Position is taken from endTime and Content Position from startTime.
 */
internal fun DurationTelemetry.describePlayhead(verbosity: Verbosity) = when (verbosity) {
    Verbosity.Minimal -> """
            Playhead Attributes: Stream Position: $endTime
        """.trimIndent()

    Verbosity.Verbose -> """
            Playhead Attributes:
                Stream Position: $endTime
                Content Position: $startTime
        """.trimIndent()
}

/**
 * This formatter takes no verbosity and prints only the tracking event's typeName.
 */
internal fun VastAdBeacon.describeVastAdBeacon(): String = """
            VAST Ad Beacon Attributes:
                VAST Tracking Event: ${vastTrackingEvent.typeName}
        """.trimIndent()

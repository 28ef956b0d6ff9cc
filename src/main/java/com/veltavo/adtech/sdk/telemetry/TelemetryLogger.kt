/*
 * Turns a telemetry event into one debug log entry tagged AdTechSdkEvent. Each attribute interface
 * that the payload implements adds a description line, checked in a fixed order, and a payload can
 * match several of them. The event name is framed by 23 box-drawing characters on each side.
 */
package com.veltavo.adtech.sdk.telemetry

import timber.log.Timber

internal fun logEvent(
    event: TelemetryEvent,
    verbosity: Verbosity,
) {
    val attributes = event.payload
    val name = event.name
    val details = mutableListOf<String>()
    if (attributes is LinearAdAttributes) details.add(attributes.describeLinearAd(verbosity))
    if (attributes is AdBreakAttributes) details.add(attributes.describeAdBreak(verbosity))
    if (attributes is AdTelemetryAttributes) details.add(attributes.describeAd(verbosity))
    if (attributes is BeaconTelemetry) details.add(attributes.describeBeacon(verbosity))
    if (attributes is DurationTelemetry) details.add(attributes.describePlayhead(verbosity))
    if (attributes is NonLinearAd) details.add(attributes.describeNonLinearAd(verbosity))
    if (attributes is VastAdBeacon) details.add(attributes.describeVastAdBeacon())
    if (attributes is Labeled) details.add(attributes.describeHttpRequest(verbosity))
    if (attributes is ErrorAwareTelemetry) details.add(attributes.describeHttpResult(verbosity))
    if (attributes is PlaybackAttributes) details.add(attributes.describePlayback(verbosity))
    if (attributes is EventDescriptor) details.add(attributes.describeError(verbosity))
    // When no interface matches, the class name is printed to standard output, and the log entry
    // holds only the framed name.
    if (details.isEmpty() && attributes != null) println("Unknown attributes type: ${attributes::class.simpleName}")
    val nameStr = "═".repeat(23) + name + "═".repeat(23)
    Timber.tag("AdTechSdkEvent").d(nameStr + "\n" + details.joinToString("\n"))
}

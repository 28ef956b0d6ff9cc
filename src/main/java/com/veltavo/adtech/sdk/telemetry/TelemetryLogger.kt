package com.veltavo.adtech.sdk.telemetry

import timber.log.Timber

internal fun logEvent(
    event: TelemetryEvent,
    verbosity: Verbosity,
) {
    val attributes = event.payload
    val name = event.name
    // Checks are independent, so a payload implementing several interfaces gets several lines, in
    // this fixed order.
    val details = mutableListOf<String>()
    if (attributes is LinearAdAttributes) details.add(describeLinearAd(attributes, verbosity))
    if (attributes is AdBreakAttributes) details.add(describeAdBreak(attributes, verbosity))
    if (attributes is AdTelemetryAttributes) details.add(describeAd(attributes, verbosity))
    if (attributes is BeaconTelemetry) details.add(describeBeacon(attributes, verbosity))
    if (attributes is DurationTelemetry) details.add(describePlayhead(attributes, verbosity))
    if (attributes is NonLinearAd) details.add(describeNonLinearAd(attributes, verbosity))
    if (attributes is VastAdBeacon) details.add(describeVastAdBeacon(attributes))
    if (attributes is Labeled) details.add(describeHttpRequest(attributes, verbosity))
    if (attributes is ErrorAwareTelemetry) details.add(describeHttpResult(attributes, verbosity))
    if (attributes is PlaybackAttributes) details.add(describePlayback(attributes, verbosity))
    if (attributes is EventDescriptor) details.add(describeError(attributes, verbosity))
    // This goes to standard output, not to the Timber log.
    if (details.isEmpty() && attributes != null) println("Unknown attributes type: ${attributes::class.simpleName}")
    // The name sits between 23 '═' characters on each side.
    val nameStr = "═".repeat(23) + name + "═".repeat(23)
    Timber.tag("AdTechSdkEvent").d(nameStr + "\n" + details.joinToString("\n"))
}

package com.veltavo.adtech.sdk.telemetry

/**
 * A [TelemetrySink] implementation that logs events with [Verbosity.Minimal].
 */
internal class MinimalVerbosityEventSink : TelemetrySink {

    /**
     * Every event is logged at this level; send does no filtering.
     */
    val verbosity = Verbosity.Minimal

    override fun send(event: TelemetryEvent) {
        logEvent(event, verbosity)
    }
}

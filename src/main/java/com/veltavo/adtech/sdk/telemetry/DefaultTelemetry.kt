/*
 * Sends each telemetry event to every configured sink. The listener getter always returns the same
 * Dispatcher, and each onEvent call passes the event to each collector in list order.
 */
package com.veltavo.adtech.sdk.telemetry

import com.veltavo.adtech.sdk.telemetry.TelemetryDispatcher.TelemetryListener
import java.util.Date

/**
 * A basic telemetry implementation that dispatches all telemetry calls to all Collectors
 */
class DefaultTelemetry(
    private val collectors: List<TelemetrySink>,
    val createUniqueTraceId: () -> String = ::createUniqueIdDefault,
    val createUniqueSpanId: () -> String = ::createUniqueIdDefault,
    val createTimeStamp: () -> Date = { Date() }
) : TelemetryDispatcher {

    private val sink = Dispatcher()

    override val listener: TelemetryListener
        get() = sink

    inner class Dispatcher : TelemetryListener {
        override fun onEvent(event: TelemetryEvent) {
            // An empty list makes this a no-op, and an exception thrown by one sink stops delivery
            // to the sinks after it.
            collectors.forEach { sink -> sink.send(event) }
        }
    }
}

/*
 * Checks that DefaultTelemetry's listener passes each event to every sink in list order, finishing
 * one event before the next.
 */
package com.veltavo.adtech.sdk.telemetry

import org.junit.Assert.assertEquals
import org.junit.Test

class DefaultTelemetryTest {
    /**
     * Only the name is read here; the payload is an empty attributes object.
     */
    private class Event(override val name: String) : TelemetryEvent {
        override val payload = object : TelemetryAttributes {}
    }

    @Test
    fun `each event goes to every sink, in the sinks' order`() {
        val received = ArrayList<String>()
        val sinks = listOf("first", "second").map { sink ->
            object : TelemetrySink {
                override fun send(event: TelemetryEvent) {
                    received.add("$sink:${event.name}")
                }
            }
        }
        val listener = DefaultTelemetry(sinks).listener

        listener.onEvent(Event("adBreakStarted"))
        listener.onEvent(Event("linearAdStarted"))

        // Both sinks get the first event before either gets the second.
        assertEquals(listOf("first:adBreakStarted", "second:adBreakStarted", "first:linearAdStarted", "second:linearAdStarted"), received)
    }
}

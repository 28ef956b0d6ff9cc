/*
 * Adapts beaconing callbacks into telemetry events and passes each one straight to the
 * dispatcher's listener. Each report method wraps its data in the matching attributes class and
 * event type: ad break beacons, linear ad beacons built from combined data, and ad beacon errors,
 * which also pass the data's message to the event. Nothing is filtered or buffered here.
 */
package com.veltavo.adtech.sdk.telemetry

import com.veltavo.adtech.sdk.telemetry.events.AdBreakBeaconAttributes
import com.veltavo.adtech.sdk.telemetry.events.AdBreakBeaconEvent
import com.veltavo.adtech.sdk.telemetry.events.LinearAdBeaconErrorEvent
import com.veltavo.adtech.sdk.telemetry.events.LinearAdBeaconAttributes
import com.veltavo.adtech.sdk.telemetry.events.LinearAdBeaconErrorAttributes
import com.veltavo.adtech.sdk.telemetry.events.LinearAdBeaconEvent
import com.veltavo.adtech.ssaibeaconing.BeaconingTelemetry
import com.veltavo.adtech.ssaibeaconing.utils.datamodel.AdBreakTelemetry
import com.veltavo.adtech.ssaibeaconing.utils.datamodel.AdTelemetry
import com.veltavo.adtech.ssaibeaconing.utils.datamodel.CombinedTelemetry

internal class SsaiBeaconingReporter(
    private val telemetry: TelemetryDispatcher
) : BeaconingTelemetry {
    override fun reportAdBreakBeacon(telemetryData: AdBreakTelemetry) {
        dispatchEvent(AdBreakBeaconEvent(AdBreakBeaconAttributes(telemetryData)))
    }

    override fun reportAdBeaconError(telemetryData: AdTelemetry) {
        val attributes = LinearAdBeaconErrorAttributes(telemetryData)
        dispatchEvent(LinearAdBeaconErrorEvent(telemetryData.message, attributes))
    }

    override fun reportAdBeacon(telemetryData: CombinedTelemetry) {
        dispatchEvent(LinearAdBeaconEvent(LinearAdBeaconAttributes(telemetryData)))
    }

    private fun dispatchEvent(telemetryEvent: TelemetryEvent) {
        // The listener property is read again on every event, so its current value is the one that
        // gets called.
        telemetry.listener.onEvent(telemetryEvent)
    }
}

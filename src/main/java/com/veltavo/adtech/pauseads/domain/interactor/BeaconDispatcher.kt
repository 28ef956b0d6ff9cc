/*
 * Sends one pause-ad beacon and reports its lifecycle: the listener hears the start, then the
 * emitter sends it, and the listener hears completion only on a Sent result. Telemetry records the
 * event, then either the response or the error.
 */
package com.veltavo.adtech.pauseads.domain.interactor

import com.veltavo.adtech.core.models.ads.PauseAd
import com.veltavo.adtech.pauseads.domain.PauseBeacon
import com.veltavo.adtech.pauseads.telemetry.PauseAdTelemetry

internal class BeaconDispatcher(
    private val beaconEmitter: BeaconEmitter,
    private val eventStreamsAdapter: BeaconListener,
    private val telemetryLogger: PauseAdTelemetry?,
) : suspend (PauseBeacon, Int, PauseAd, PauseStream, PlayerState.Paused) -> Unit {

    override suspend fun invoke(
        beacon: PauseBeacon,
        beaconIndex: Int,
        pauseAd: PauseAd,
        stream: PauseStream,
        pausedAt: PlayerState.Paused,
    ) {
        eventStreamsAdapter.startBeacon(beacon, beaconIndex, pauseAd, stream, pausedAt)
        telemetryLogger?.onBeaconEvent(beaconIndex, beacon, pauseAd, pausedAt, stream)
        try {
            val result = beaconEmitter.emit(beacon)
            // Any other result skips completion but is still passed to telemetry as a response.
            if (result is BeaconEmitter.Result.Sent) {
                eventStreamsAdapter.completeBeacon(beacon, beaconIndex, pauseAd, stream, pausedAt)
            }
            telemetryLogger?.onBeaconResponse(beaconIndex, beacon, pauseAd, result.value(), stream, pausedAt)
        } catch (exception: Exception) {
            // Exceptions from emit, completeBeacon or onBeaconResponse end up here. startBeacon
            // has already run, so no completion follows it.
            telemetryLogger?.onBeaconError(beaconIndex, beacon, pauseAd, exception, stream, pausedAt)
        }
    }
}

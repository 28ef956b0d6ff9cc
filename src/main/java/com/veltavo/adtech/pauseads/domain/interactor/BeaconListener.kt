/*
 * Callbacks around one beacon send, given the same beacon, index, ad, stream and pause snapshot at
 * both ends.
 */
package com.veltavo.adtech.pauseads.domain.interactor

import com.veltavo.adtech.core.models.ads.PauseAd
import com.veltavo.adtech.pauseads.domain.PauseBeacon

interface BeaconListener {
    fun startBeacon(
        beacon: PauseBeacon,
        beaconIndex: Int,
        pauseAd: PauseAd,
        stream: PauseStream,
        pausedAt: PlayerState.Paused,
    )

    /**
     * BeaconDispatcher calls this only when the emitter reports Sent.
     */
    fun completeBeacon(
        beacon: PauseBeacon,
        beaconIndex: Int,
        pauseAd: PauseAd,
        stream: PauseStream,
        pausedAt: PlayerState.Paused,
    )
}

/*
 * Declares the reporting callbacks for a pause ad's life, from request and asset loading through
 * showing, hiding and beacons. The beacon callbacks identify a beacon by its index plus the
 * PauseBeacon, and they also take the stream and the paused state.
 */
package com.veltavo.adtech.pauseads.telemetry

import com.veltavo.adtech.common.LoadTime
import com.veltavo.adtech.core.models.ads.PauseAd
import com.veltavo.adtech.pauseads.domain.PauseBeacon
import com.veltavo.adtech.pauseads.domain.interactor.PauseStream
import com.veltavo.adtech.pauseads.domain.interactor.PlayerState

/** Where pause ads report what happens to an ad: shown, hidden, slow or failed loads, its beacons and failed requests. */
interface PauseAdTelemetry {
    fun onPauseAdHidden(pauseAd: PauseAd)
    /**
     * pausedAt may be null here, while every beacon callback requires a paused state.
     */
    fun onAssetLoadError(pauseAd: PauseAd, pausedAt: PlayerState.Paused?, stream: PauseStream, exception: Exception)
    /**
     * responseCode is reported as an Int, with no check on which codes count as success.
     */
    fun onBeaconResponse(beaconIndex: Int, pauseAdBeacon: PauseBeacon, pauseAd: PauseAd, responseCode: Int, stream: PauseStream, pausedAt: PlayerState.Paused)
    fun onLoadedSlowly(pauseAd: PauseAd, loadTime: LoadTime)
    fun onShown(pauseAd: PauseAd)
    fun onBeaconError(beaconIndex: Int, pauseAdBeacon: PauseBeacon, pauseAd: PauseAd, exception: Exception, stream: PauseStream, pausedAt: PlayerState.Paused)
    /**
     * The only callback without the PauseAd; the failure is carried by the message text.
     */
    fun onRequestError(message: String, paused: PlayerState.Paused, stream: PauseStream)
    fun onBeaconEvent(beaconIndex: Int, pauseAdBeacon: PauseBeacon, pauseAd: PauseAd, pausedAt: PlayerState.Paused, stream: PauseStream)
}

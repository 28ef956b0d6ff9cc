/*
 * Builds the ad video view by handing off to the Freewheel factory, wrapping an optional telemetry
 * dispatcher as the beacon listener.
 */
package com.veltavo.adtech.sdk.videoview

import com.veltavo.adtech.common.network.NetworkService
import com.veltavo.adtech.core.modules.AdModule.AdVideoView
import com.veltavo.adtech.freewheel.videoview.FreewheelVideoViewFactory
import com.veltavo.adtech.sdk.telemetry.TelemetryDispatcher
import com.veltavo.adtech.sdk.videoview.telemetry.TelemetryBeaconAdapter
import com.veltavo.adtech.ssaibeaconing.BeaconingConfig

/**
 * A factory to create a Video View instance.
 */
object VideoViewFactory {

    fun createVideoView(
        config: BeaconingConfig,
        networkService: NetworkService,
        telemetry: TelemetryDispatcher?
    ): AdVideoView {

        // With null telemetry, a null listener is passed on instead of an adapter.
        val beaconListener = telemetry?.let { TelemetryBeaconAdapter(it) }
        return FreewheelVideoViewFactory.createVideoView(
            config,
            networkService,
            beaconListener
        )
    }
}

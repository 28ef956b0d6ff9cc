/*
 * Plain stand-ins for measurement plug-ins whose makers are not part of this program (no file
 * makes them; their files are of other versions, see the README): Open Measurement (the IAB OM
 * SDK is not served) and the legacy Gemius plug-in (the Gemius SDK is not served). Each player's
 * instance follows nothing, so that the ad SDK's assembly runs.
 */
package com.veltavo.adtech.sdk.openmeasurement

import android.content.Context
import com.veltavo.adtech.common.network.NetworkService
import com.veltavo.adtech.core.models.SessionModel
import com.veltavo.adtech.sdk.defaultsdk.AdTechConfig
import com.veltavo.adtech.sdk.openmeasurement.plugin.OpenMeasurementPluginConfig
import com.veltavo.adtech.sdk.telemetry.TelemetryDispatcher
import com.veltavo.player.common.events.EventConsumer
import com.veltavo.player.common.events.OverlayEvents
import com.veltavo.player.common.plugin.PlayerPlugin
import com.veltavo.player.common.plugin.PlayerPluginInstance
import io.reactivex.Observable

/** A plug-in that is not part of this program: its instances follow nothing. */
open class PlainPlayerPlugin : PlayerPlugin {
    override fun createInstance(playerEvents: EventConsumer, overlayEvents: OverlayEvents): PlayerPluginInstance =
        object : PlayerPluginInstance {}
}

class OpenMeasurementPlugin(
    context: Context,
    networkService: NetworkService,
    settings: AdTechConfig.OpenMeasurement.Settings,
    sessions: Observable<SessionModel>,
    config: OpenMeasurementPluginConfig,
    telemetry: TelemetryDispatcher?,
) : PlainPlayerPlugin()

package com.veltavo.adtech.sdk.compat

import com.veltavo.adtech.common.models.DeviceType
import com.veltavo.adtech.core.models.SessionModel
import com.veltavo.adtech.core.modules.AdModule
import com.veltavo.adtech.core.services.PlayerViewSizeProvider
import com.veltavo.adtech.eventstreams.AdTechEventStreamsCallbacks
import com.veltavo.player.common.plugin.PlayerPlugin
import io.reactivex.Observable

/** What the compat plug-in is made for: the device it runs on. */
data class AdTechCompatPluginConfig(val deviceType: DeviceType)

/** The player's view size, as the compat plug-in hands it to the modules that measure it. */
class AdTechCompatPlayerViewSizeProvider : PlayerViewSizeProvider

/** Makes the plug-in that hosts the given ad modules, one of each per player. */
fun bootstrapAdTechCompatPluginCreator(
    config: AdTechCompatPluginConfig,
    sessionDetails: Observable<SessionModel>,
    modules: List<AdModule.AdModuleFactory>,
    playerViewSizeProvider: AdTechCompatPlayerViewSizeProvider,
    eventCallback: AdTechEventStreamsCallbacks?,
): PlayerPlugin = AdTechCompatPlugin(modules)

/*
 * Plain stand-in for the Kantar module, whose SDK and per-market trackers are not part of this
 * program (its stream module's file is of another version, see the README): see
 * PlainAdModules.kt. Kantar is made only when the config has its section.
 */
package com.veltavo.adtech.kantar

import android.content.Context
import com.veltavo.adtech.core.modules.AdModule
import com.veltavo.adtech.core.services.PlayerViewSizeProvider
import com.veltavo.adtech.kantar.config.KantarClientConfig
import com.veltavo.adtech.kantar.module.KantarTelemetry
import com.veltavo.adtech.sdk.defaultsdk.PlainAdModuleFactory

fun bootstrapKantarModule(
    playerViewSizeProvider: PlayerViewSizeProvider,
    context: Context,
    clientConfig: KantarClientConfig,
    telemetry: KantarTelemetry?,
    enabled: Boolean,
): AdModule.AdModuleFactory = PlainAdModuleFactory()

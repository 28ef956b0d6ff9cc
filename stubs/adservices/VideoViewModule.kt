/*
 * Plain stand-in for FreeWheel's video view module, an ad service's client that no file makes
 * (the stream gives no video view beacons): see PlainAdModules.kt.
 */
package com.veltavo.adtech.sdk.videoview

import com.veltavo.adtech.common.network.NetworkService
import com.veltavo.adtech.core.modules.AdModule
import com.veltavo.adtech.sdk.defaultsdk.PlainAdModuleFactory
import com.veltavo.adtech.sdk.telemetry.TelemetryDispatcher
import com.veltavo.adtech.ssaibeaconing.SsaiBeaconingConfig

fun createLegacyVideoViewModule(
    beaconingConfig: SsaiBeaconingConfig,
    networkService: NetworkService,
    telemetry: TelemetryDispatcher?,
): AdModule.AdModuleFactory = PlainAdModuleFactory()

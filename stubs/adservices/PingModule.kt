/* Plain stand-in for the ping beacons' module, an ad service not part of this program: see PlainAdModules.kt. */
package com.veltavo.adtech.verizon.ping

import com.veltavo.adtech.common.network.NetworkService
import com.veltavo.adtech.core.modules.AdModule
import com.veltavo.adtech.sdk.defaultsdk.PlainAdModuleFactory
import com.veltavo.adtech.ssaibeaconing.SsaiBeaconingConfig

fun bootstrapPingModule(beaconingConfig: SsaiBeaconingConfig, networkService: NetworkService): AdModule.AdModuleFactory =
    PlainAdModuleFactory()

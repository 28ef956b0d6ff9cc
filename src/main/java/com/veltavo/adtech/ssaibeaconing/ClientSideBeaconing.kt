package com.veltavo.adtech.ssaibeaconing

import com.veltavo.adtech.common.network.NetworkService
import com.veltavo.adtech.core.modules.AdModule
import com.veltavo.adtech.ssaibeaconing.module.SsaiBeaconingModule
import com.veltavo.adtech.ssaibeaconing.repository.SsaiClientSideBeaconRepositoryImpl

/**
 * The beaconing module that sends each server-side ad's beacons from the app. No stream type has
 * server-side beaconing set, so it runs for both.
 */
fun bootstrapClientSideBeaconingModule(
    beaconingConfig: SsaiBeaconingConfig,
    networkService: NetworkService,
    ssaiBeaconingTelemetry: BeaconingTelemetry?,
): AdModule.AdModuleFactory = SsaiBeaconingModule.SsaiBeaconingModuleFactory(
    ssbEnabledForLive = false,
    ssbEnabledForVod = false,
    ssaiClientSideBeaconRepository = SsaiClientSideBeaconRepositoryImpl(networkService.apiFactory),
    beaconingTelemetry = ssaiBeaconingTelemetry,
)

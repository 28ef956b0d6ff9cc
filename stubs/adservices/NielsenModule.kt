/*
 * Plain stand-in for the Nielsen DCR module, whose payload factory is not part of this program
 * (its payload streams and repository are of another version, see the README): see
 * PlainAdModules.kt. Nielsen is made only when the config has its section.
 */
package com.veltavo.adtech.nielsen.dcr

import com.veltavo.adtech.common.network.NetworkConnectionStateProvider
import com.veltavo.adtech.common.network.NetworkService
import com.veltavo.adtech.core.modules.AdModule
import com.veltavo.adtech.core.services.SharedPreferencesStorageProvider
import com.veltavo.adtech.nielsen.dcr.telemetry.NielsenDCRTelemetry
import com.veltavo.adtech.sdk.defaultsdk.PlainAdModuleFactory
import com.veltavo.adtech.sdk.nielsen.dcr.NielsenDcrConfig

/** The Nielsen DCR module's settings are the partner's. */
typealias NielsenDCRConfig = NielsenDcrConfig

fun bootstrapNielsenDCRModule(
    nielsenDCRConfig: NielsenDCRConfig,
    networkService: NetworkService,
    networkConnectionStateProvider: NetworkConnectionStateProvider,
    sharedPreferencesStorageProvider: SharedPreferencesStorageProvider,
    trackingEnabled: Boolean,
    telemetry: NielsenDCRTelemetry?,
): AdModule.AdModuleFactory = PlainAdModuleFactory()

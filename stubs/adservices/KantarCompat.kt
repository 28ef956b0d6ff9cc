/* The mapping to the Kantar client's settings, for its plain stand-in (see KantarModule.kt). */
package com.veltavo.adtech.sdk.kantar.compat

import com.veltavo.adtech.common.models.DeviceType
import com.veltavo.adtech.kantar.config.KantarClientConfig
import com.veltavo.adtech.sdk.kantar.KantarConfig

fun toKantarClientConfig(config: KantarConfig, deviceType: DeviceType, playerVersion: String): KantarClientConfig? =
    KantarClientConfig(config, deviceType, playerVersion)

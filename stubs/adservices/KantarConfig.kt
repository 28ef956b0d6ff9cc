/* The Kantar client's settings and telemetry, for its plain stand-in (see KantarModule.kt). */
package com.veltavo.adtech.kantar.config

import com.veltavo.adtech.common.models.DeviceType
import com.veltavo.adtech.sdk.kantar.KantarConfig

/** The Kantar client: the partner's settings, the device and the player's version. */
data class KantarClientConfig(val config: KantarConfig, val deviceType: DeviceType, val playerVersion: String)

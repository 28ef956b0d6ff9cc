package com.veltavo.adtech.sdk.comscore.compat

import com.veltavo.adtech.common.models.DeviceType
import com.veltavo.adtech.comscore.ComscoreConfiguration
import com.veltavo.adtech.sdk.comscore.ComscorePluginConfig

/**
 * Maps the [ComscorePluginConfig] to [ComscoreConfiguration].
 */
object ComscoreConfigMapper {
    /**
     * The device type is not part of the plugin config, so the caller supplies it. Every other
     * value is read from the config and passed on as is, including a null sampleRate; the config
     * has no debug flag, so debugging stays off.
     */
    fun toComscoreConfiguration(
        comscorePluginConfig: ComscorePluginConfig,
        deviceType: DeviceType
    ): ComscoreConfiguration {
        return ComscoreConfiguration(
            clientId = comscorePluginConfig.clientId,
            sampleRate = comscorePluginConfig.sampleRate,
            settings = comscorePluginConfig.comscoreSettings,
            deviceType = deviceType,
            customC2 = comscorePluginConfig.customerC2,
            publisherId = comscorePluginConfig.publisherId,
            packageName = comscorePluginConfig.packageName,
            pageName = comscorePluginConfig.pageName,
            appVersion = comscorePluginConfig.appVersion,
            productId = comscorePluginConfig.productId,
            campaign = comscorePluginConfig.campaign,
            labels = comscorePluginConfig.labels
        )
    }
}

/** The SDK's name for the mapping of the plugin config to the Comscore module's configuration. */
fun toComscoreMetadata(comscorePluginConfig: ComscorePluginConfig, deviceType: DeviceType): ComscoreConfiguration =
    ComscoreConfigMapper.toComscoreConfiguration(comscorePluginConfig, deviceType)

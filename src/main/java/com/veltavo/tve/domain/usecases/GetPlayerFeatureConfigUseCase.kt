package com.veltavo.tve.domain.usecases

import com.veltavo.player.featureconfig.FeatureConfig

/** The player's feature settings from the app's config: those that are on, or null when the config enables none. */
class GetPlayerFeatureConfigUseCase(private val getConfigUseCase: GetConfigUseCase) {
    fun getPlayerFeatureConfigs(): List<FeatureConfig>? =
        getConfigUseCase.getConfig()?.playerSDKFeatureConfig?.takeIf { it.enabled == true }?.payload
            ?.filter { it.on }?.map { FeatureConfig(it.name, it.value) }
}

package com.veltavo.tve.domain.usecases

import com.veltavo.luna.LunaClient
import com.veltavo.tve.data.model.AppConfigData
import com.veltavo.tve.data.model.FeaturesConfig
import com.veltavo.tve.data.model.RefreshedToken

/** The app's remote config: fetched with the session, then kept for the screens. */
class GetConfigUseCase(private val lunaClient: LunaClient) {
    @Volatile
    private var config: AppConfigData? = null

    /** Fetches the config with the current session; blocking. */
    fun refresh(): AppConfigData =
        LunaClient.json.decodeFromString(AppConfigData.serializer(), lunaClient.get("config"))
            .also { config = it }

    fun getConfig(): AppConfigData? = config

    fun getFeaturesConfig(): FeaturesConfig? = config?.features

    fun getRefreshedToken(): RefreshedToken? = config?.refreshedToken
}

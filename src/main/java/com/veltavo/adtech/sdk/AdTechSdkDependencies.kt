package com.veltavo.adtech.sdk

import com.veltavo.adtech.common.network.NetworkClient
import com.veltavo.adtech.common.network.NetworkConnectionStateProvider
import com.veltavo.adtech.common.network.NetworkService
import com.veltavo.adtech.core.services.CoreServices
import okhttp3.OkHttpClient

/** The settings that the SDK's shared dependencies are made for. */
interface SdkConfig

/** What every part of one ad SDK shares: its network client and its core services. */
interface AdTechSdkDependencies {
    fun provideNetworkClient(): NetworkClient

    fun provideCoreServices(): CoreServices

    val networkService: NetworkService get() = provideNetworkClient()

    val connectionStateProvider: NetworkConnectionStateProvider get() = NetworkConnectionStateProvider()
}

internal fun createNetworkClient(config: SdkConfig): NetworkClient = NetworkService(OkHttpClient())

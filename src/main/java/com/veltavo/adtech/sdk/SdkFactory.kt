/*
 * Builds the SDK dependency holder, an anonymous AdTechSdkDependencies whose network client and
 * core services are each created on first request and then reused.
 */
@file:JvmName("SdkFactory")

package com.veltavo.adtech.sdk

import android.content.Context
import com.veltavo.adtech.common.network.NetworkClient
import com.veltavo.adtech.core.services.CoreServices

internal fun create(
    config: SdkConfig,
    appContext: Context,
): AdTechSdkDependencies {
    return object : AdTechSdkDependencies {
        /**
         * Kotlin's default lazy is synchronized, so concurrent first calls build one client; each
         * call to create yields a separate holder with its own instances.
         */
        private val networkClient: NetworkClient by lazy {
            createNetworkClient(config)
        }

        private val services: CoreServices by lazy {
            CoreServices(appContext)
        }

        override fun provideNetworkClient(): NetworkClient {
            return networkClient
        }

        override fun provideCoreServices(): CoreServices {
            return services
        }
    }
}

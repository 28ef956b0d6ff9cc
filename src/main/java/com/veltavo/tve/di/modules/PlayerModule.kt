package com.veltavo.tve.di.modules

import com.veltavo.adtech.sdk.defaultsdk.AdSdk
import com.veltavo.tve.domain.usecases.GetPlayerFeatureConfigUseCase
import com.veltavo.tve.player.ApiPlaybackInfoResolver
import com.veltavo.tve.player.PlayerCastControllerProvider
import com.veltavo.tve.player.PlayerFactory
import com.veltavo.tve.player.PlayerOverlayFactory
import com.veltavo.tve.player.PlayerPluginProvider
import com.veltavo.tve.player.PlayerProvider
import com.veltavo.tve.player.UpNextContentMetaDataProvider
import com.veltavo.tve.player.userpreferences.PlayerUserAttributesUpdater
import com.veltavo.tve.ui.components.presenters.MetaDataRepository
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * The player screen's player: built by [PlayerFactory] with the ad SDK's plug-ins, its overlays
 * and its playback request. No cast sender is given: the player session's own cast device stands
 * in.
 */
object PlayerModule {
    fun getModule(): Module = module {
        single { MetaDataRepository() }
        single { UpNextContentMetaDataProvider() }
        single { PlayerUserAttributesUpdater(get()) }
        single { GetPlayerFeatureConfigUseCase(get()) }
        factory<PlayerProvider> {
            val adSdk = get<AdSdk>()
            PlayerFactory(
                ApiPlaybackInfoResolver(adSdk.streamResolver, get()),
                PlayerOverlayFactory(get(), adSdk, get(), get()),
                PlayerPluginProvider { adSdk.plugins },
                PlayerCastControllerProvider { null },
                get(),
                get(),
            )
        }
    }
}

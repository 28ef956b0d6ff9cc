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
import com.veltavo.mux.config.MuxConfig
import com.veltavo.mux.config.MuxPlayerConfig
import com.veltavo.mux.config.MuxPlayerInfo
import com.veltavo.mux.tracker.MuxPlaybackPlugin
import com.veltavo.player.utils.adstrategy.AdStrategy
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * The player screen's player: built by [PlayerFactory] with the ad SDK's plug-ins and the playback
 * measurement (Mux), the ad SDK's overlays and its playback request. No cast sender is given: the
 * player session's own cast device stands in.
 */
object PlayerModule {
    fun getModule(): Module = module {
        single { MetaDataRepository() }
        single { UpNextContentMetaDataProvider() }
        single { PlayerUserAttributesUpdater(get()) }
        single { GetPlayerFeatureConfigUseCase(get()) }
        // Server-side ad insertion: the ad SDK's stream resolver asks for stitched streams.
        single { MuxPlaybackPlugin(androidContext(), MuxConfig(MuxPlayerConfig(), MuxPlayerInfo(androidContext().packageName, AdStrategy.SSAI))) }
        factory<PlayerProvider> {
            val adSdk = get<AdSdk>()
            PlayerFactory(
                ApiPlaybackInfoResolver(adSdk.streamResolver, get()),
                PlayerOverlayFactory(get(), adSdk, get(), get()),
                PlayerPluginProvider { adSdk.plugins + get<MuxPlaybackPlugin>() },
                PlayerCastControllerProvider { null },
                get(),
                get(),
            )
        }
    }
}

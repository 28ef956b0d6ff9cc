package com.veltavo.tve.presentation.di

import com.veltavo.tve.deeplink.DeepLinkManager
import com.veltavo.tve.ecl.EclManager
import org.koin.core.module.Module
import org.koin.dsl.module

/** The state that the screens share: the pending deep link and the TV provider link. */
object PresentationModuleProvider {
    fun getModule(): Module = module {
        single { DeepLinkManager() }
        single { EclManager() }
    }
}

package com.veltavo.tve.presentation.di

import com.veltavo.tve.deeplink.DeepLinkManager
import com.veltavo.tve.ecl.EclManager
import com.veltavo.tve.eventmanager.screeneventtriggers.ScreenEventTrigger
import org.koin.core.module.Module
import org.koin.dsl.module

/** What the screens share: the pending deep link, the TV provider link, the click events. */
object PresentationModuleProvider {
    fun getModule(): Module = module {
        single { DeepLinkManager() }
        single { EclManager() }
        single { ScreenEventTrigger(get()) }
    }
}

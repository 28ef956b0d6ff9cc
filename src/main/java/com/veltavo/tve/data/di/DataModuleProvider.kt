package com.veltavo.tve.data.di

import com.veltavo.tve.data.model.events.DiscoveryEventTracker
import com.veltavo.tve.eventtracker.EventTracker
import com.veltavo.tve.eventmanager.componenteventtriggers.ErrorEventTracker
import org.koin.core.module.Module
import org.koin.dsl.module

/** Analytics: the event tracker and the app's own tracker that it hands events to. */
object DataModuleProvider {
    fun getModule(): Module = module {
        single { EventTracker() }
        single { DiscoveryEventTracker() }
        single { ErrorEventTracker(get()) }
    }
}

/*
 * Registers five singles in Koin, each created once on its first get and then reused.
 */
package com.veltavo.tve.di

import com.veltavo.luna.features.LoginFeature
import com.veltavo.tve.braze.BrazeManager
import com.veltavo.tve.braze.BrazeSetup
import com.veltavo.tve.prism.PrismManager
import com.veltavo.tve.prism.PrismSdk
import org.koin.android.ext.koin.androidContext
import signin.SignInStandIn
import org.koin.core.module.Module
import org.koin.dsl.module

/** The app's marketing, personalisation and sign-in clients. */
object AppModuleProvider {
    fun getModule(): Module = module {
        single { BrazeManager(androidContext()) }
        single { BrazeSetup() }
        single { PrismManager() }
        single { PrismSdk() }
        // Registered under the LoginFeature.Handler type, so lookups must ask for that interface,
        // not the concrete class.
        single<LoginFeature.Handler> { SignInStandIn() }
    }
}

/*
 * Builds the Koin module of app-wide singletons: a consents manager, the ConsentsManager built on
 * it, the advertising ID helper and the recommendations UI. Each is created once, on its first
 * request, from the application context.
 */
package com.veltavo.tve.presentation

import com.veltavo.tve.onetrust.consents.ConsentsManager
import com.veltavo.tve.onetrust.consents.OneTrustConsentsManager
import com.veltavo.tve.ui.components.utils.AdvertisingIdUtils
import com.veltavo.tve.ui.recommendations.RecommendationsUi
import onetrust.OneTrustStandIn
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module

/** The app-wide parts that follow the app's lifecycle. */
object AppPresentationModule {
    fun getModule(): Module = module {
        single<OneTrustConsentsManager> { OneTrustStandIn(get()) }
        single { ConsentsManager(get()) }
        single { AdvertisingIdUtils(androidContext()) }
        single { RecommendationsUi(androidContext(), get()) }
    }
}

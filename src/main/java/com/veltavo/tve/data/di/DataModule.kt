/*
 * Registers three repositories as Koin singletons, each built once on first use.
 */
package com.veltavo.tve.data.di

import com.veltavo.tve.data.repositories.AppRepository
import com.veltavo.tve.data.repositories.SplashScreenRepository
import com.veltavo.tve.ui.recommendations.RecommendationsRepository
import org.koin.core.module.Module
import org.koin.dsl.module

/** The repositories. */
object DataModule {
    fun getModule(): Module = module {
        // get() resolves the repository's shared preferences from another module.
        single { AppRepository(get()) }
        single { SplashScreenRepository() }
        single { RecommendationsRepository(get()) }
    }
}

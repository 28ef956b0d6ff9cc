/*
 * Registers the use cases with Koin as singletons, each built on first request with its single
 * dependency taken by get() from other loaded modules.
 */
package com.veltavo.tve.domain.di

import com.veltavo.tve.domain.usecases.DeviceIdUseCase
import com.veltavo.tve.domain.usecases.GetConfigUseCase
import com.veltavo.tve.domain.usecases.GetUserLoginStateUseCase
import com.veltavo.tve.domain.usecases.MovieSearchUseCase
import com.veltavo.tve.domain.usecases.ShowSearchUseCase
import com.veltavo.tve.domain.usecases.TrackEventUseCase
import org.koin.core.module.Module
import org.koin.dsl.module

/** The use cases of the app's data. */
object DomainModule {
    fun getModule(): Module = module {
        // get() resolves by parameter type; a missing binding fails at first resolution.
        single { DeviceIdUseCase(get()) }
        single { GetConfigUseCase(get()) }
        single { MovieSearchUseCase(get()) }
        single { ShowSearchUseCase(get()) }
        single { TrackEventUseCase(get()) }
        single { GetUserLoginStateUseCase(get()) }
    }
}

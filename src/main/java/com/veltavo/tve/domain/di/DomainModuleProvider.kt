package com.veltavo.tve.domain.di

import com.veltavo.tve.domain.usecases.ObserveSonicUserIdChanged
import org.koin.core.module.Module
import org.koin.dsl.module

/** The use cases that watch the session. */
object DomainModuleProvider {
    fun getModule(): Module = module {
        single { ObserveSonicUserIdChanged(get(), get()) }
    }
}

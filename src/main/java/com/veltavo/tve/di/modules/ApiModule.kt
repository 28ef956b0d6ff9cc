package com.veltavo.tve.di.modules

import com.veltavo.luna.LunaClient
import com.veltavo.luna.SessionManager
import org.koin.core.module.Module
import org.koin.dsl.module

/** The API client and its session. */
object ApiModule {
    fun getModule(): Module = module {
        single { SessionManager() }
        single { LunaClient(get(), get()) }
    }
}

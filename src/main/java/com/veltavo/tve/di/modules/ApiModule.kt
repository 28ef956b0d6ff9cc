package com.veltavo.tve.di.modules

import com.veltavo.luna.LunaClient
import com.veltavo.luna.SessionManager
import com.veltavo.tve.SearchService
import org.koin.core.module.Module
import org.koin.dsl.module

/** The API clients: the app's, with its session, and global search's. */
object ApiModule {
    fun getModule(): Module = module {
        single { SessionManager() }
        single { LunaClient(get(), get()) }
        single { SearchService(get()) }
    }
}

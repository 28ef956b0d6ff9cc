/*
 * Registers one shared OkHttpClient, built on first request, that waits up to 15 seconds to
 * connect and 30 seconds for each read.
 */
package com.veltavo.tve.di.modules

import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit
import org.koin.core.module.Module
import org.koin.dsl.module

/** The HTTP client that the API clients share. */
object NetworkModule {
    fun getModule(): Module = module {
        single {
            OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build()
        }
    }
}

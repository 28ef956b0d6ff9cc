/*
 * Registers with Koin the one SharedPreferences store that the app's injected classes share.
 */
package com.veltavo.tve.di.modules

import android.content.Context
import android.content.SharedPreferences
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module

/** The app's saved settings. */
object StorageModule {
    fun getModule(): Module = module {
        single<SharedPreferences> {
            // MODE_PRIVATE keeps the file readable only by this app.
            androidContext().getSharedPreferences("tve_preferences", Context.MODE_PRIVATE)
        }
    }
}

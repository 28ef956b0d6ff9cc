package com.veltavo.mux.di

import android.content.Context
import com.veltavo.mux.network.NetworkMonitor
import com.veltavo.mux.utils.ScreenSizeProvider
import com.veltavo.mux.utils.connectivity.ConnectivityMonitor
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.dsl.koinApplication
import org.koin.dsl.module

/** The measurement's own Koin, apart from the app's: each tracker gets its monitors from a new one. */
object MuxDiModule {
    fun getKoin(context: Context): Koin = koinApplication {
        modules(
            module {
                single { NetworkMonitor() }
                single { ScreenSizeProvider(context) }
                single { ConnectivityMonitor(context) }
            },
        )
    }.koin
}

/** A part of the measurement that resolves its monitors from the Koin it is given. */
interface MuxKoinComponent : KoinComponent {
    fun getKoinInstance(): Koin

    override fun getKoin(): Koin = getKoinInstance()
}

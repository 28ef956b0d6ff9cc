package com.veltavo.player.common.di

import org.koin.core.Koin
import org.koin.core.context.GlobalContext

/**
 * The container the player's parts are resolved from: the app's Koin. A built player lives in its
 * "playerSession" scope; once that scope is closed, the player's container is released.
 */
object DebugSettings {
    val koin: Koin
        get() = GlobalContext.get()

    fun isKoinReleased(): Boolean = GlobalContext.getOrNull()?.getScopeOrNull("playerSession") == null
}

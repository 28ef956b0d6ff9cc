package com.veltavo.mux.config

import com.mux.stats.sdk.core.model.f
import com.mux.stats.sdk.muxstats.c
import com.veltavo.mux.model.CmcdMode
import com.veltavo.mux.utils.connectivity.ConnectivityMonitor
import com.veltavo.player.utils.adstrategy.AdStrategy

/** The playback measurement's settings: the player's data, the player's name, and debug logging. */
data class MuxConfig(val playerConfig: MuxPlayerConfig, val playerInfo: MuxPlayerInfo, val isDebug: Boolean = false)

/** The player's data for the SDK, and the CMCD value and mode that the player's requests carry. */
data class MuxPlayerConfig(val playerData: f = f(), val cmcdValue: String = "", val cmcdMode: CmcdMode = CmcdMode.UNSET)

/** The player's name, and how its streams play their ads. */
data class MuxPlayerInfo(val playerName: String, val adStrategy: AdStrategy = AdStrategy.NONE)

/** The device, as the SDK is told of it: its network (the SDK asks nothing of the player's names). */
class MuxDevice(@Suppress("UNUSED_PARAMETER") playerInfo: MuxPlayerInfo, private val connectivityMonitor: ConnectivityMonitor) : c {
    override fun a(): String? = connectivityMonitor.connectionType
}

package com.veltavo.player.utils.adstrategy

/** How a stream's ads are played: none, by the client, or stitched in by the server. */
enum class AdStrategy {
    NONE, CSAI, SSAI;

    companion object {
        /** The strategy as the playback measurement names it: "none", "csai" or "ssai". */
        fun toMuxValue(strategy: AdStrategy): String = strategy.name.lowercase()
    }
}

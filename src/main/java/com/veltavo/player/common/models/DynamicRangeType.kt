package com.veltavo.player.common.models

/** The dynamic range of a video rendition, as the player resolves it from its format. */
enum class DynamicRangeType {
    UNKNOWN,
    SDR,
    HDR,
    HLG,
    DOLBY_VISION,
}

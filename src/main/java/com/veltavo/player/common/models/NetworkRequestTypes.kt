package com.veltavo.player.common.models

/** What a player network request loads. */
enum class NetworkRequestDataType {
    MANIFEST,
    MEDIA,
    MEDIA_INITIALIZATION,
    OTHER,
}

/** Which track a player network request loads for. */
enum class NetworkRequestTrackType {
    AUDIO,
    VIDEO,
    OTHER,
}

package com.veltavo.player.common.models

/** Where the playhead is: in the stream, in the content without ads, and the content's length. */
data class PlayheadData(
    val streamPlayheadMs: Long,
    val contentPlayheadMs: Long,
    val durationMs: Long,
)

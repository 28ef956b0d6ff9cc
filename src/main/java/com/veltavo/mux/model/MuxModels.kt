package com.veltavo.mux.model

import com.mux.stats.sdk.core.model.g
import com.mux.stats.sdk.core.model.h

/** How the player's requests carry CMCD data; UNSET when the config names no mode. */
enum class CmcdMode { UNSET, HEADERS, QUERY }

data class VideoSize(val width: Int, val height: Int)

/** The video's data for the SDK: its id, and once it plays, its duration, stream type and source. */
data class VideoData(val id: String, val durationMs: Long? = null, val streamType: String? = null, val sourceUrl: String? = null) {
    fun build() = g().apply {
        A(id)
        durationMs?.let { C(it) }
        streamType?.let { D(it) }
        sourceUrl?.let { F(it) }
    }
}

/** The view's data for the SDK: the playback session, and the DRM that the failed stream used. */
data class ViewData(val sessionId: String, val drmType: String? = null) {
    fun build() = h().apply {
        a(sessionId)
        drmType?.let { b(it) }
    }
}

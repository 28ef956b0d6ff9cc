package com.veltavo.adtech.sdk.core.domain

import com.ralranex.adtech.common.Playhead
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

/**
 * The current playback stream state.
 */
class PlaybackStream internal constructor(
    /**
     * ID of the current playback session.
     */
    val playbackId: String,

    /**
     * ID associated with the source media.
     */
    val contentId: String,

    /**
     * Indicates whether this playback session uses a dynamic manifest.
     */
    val isManifestDynamic: Boolean,

    /**
     * Flow of the active ad range.
     */
    val activeRange: Flow<AdRange?>,

    /**
     * Tracks the playback state.
     */
    val playbackState: StateFlow<PlayerState>,

    /**
     * Tracks the playhead position.
     */
    val playheadState: StateFlow<Playhead>
) {

    /**
     * Current playhead position in milliseconds.
     */
    val playheadPosition: Long
        get() = playheadState.value.positionMs
}

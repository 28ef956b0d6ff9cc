package com.veltavo.player.tracks.image

import androidx.media3.exoplayer.dash.DashSegmentIndex

/** An image track as the manager keeps it: its largest size, its time in content and its representations. */
internal data class ImageTrackData(
    val id: String,
    val width: Int,
    val height: Int,
    val startPositionMs: Long,
    val durationMs: Long,
    val representations: List<Representation>,
)

/** One size of an image track: where its images are and how they are split into segments. */
internal data class Representation(
    val id: String?,
    val bitrate: Int,
    val width: Int,
    val height: Int,
    val baseUrl: String,
    val segmentIndex: DashSegmentIndex,
)

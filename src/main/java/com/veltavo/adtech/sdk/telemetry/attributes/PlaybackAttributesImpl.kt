package com.veltavo.adtech.sdk.telemetry.attributes

import com.veltavo.adtech.sdk.telemetry.PlaybackAttributes

/**
 * Equality compares contentId, playbackId and manifest type together.
 */
data class PlaybackAttributesImpl(
    override val contentId: String,
    override val playbackId: String,
    override val streamingManifestType: PlaybackAttributes.PlaybackContentType
) : PlaybackAttributes

/** The partners' reporters build the playback attributes under this name. */
typealias PlaybackAttributes = PlaybackAttributesImpl

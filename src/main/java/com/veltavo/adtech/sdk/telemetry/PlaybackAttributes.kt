package com.veltavo.adtech.sdk.telemetry

/** The content and playback that an event belongs to. */
interface PlaybackAttributes : TelemetryAttributes {
    val contentId: String
    val playbackId: String
    val streamingManifestType: PlaybackContentType

    /** STATIC for a fixed (VOD) manifest, DYNAMIC for a live one. */
    enum class PlaybackContentType { STATIC, DYNAMIC }
}

/** The name that the partners' telemetry payloads give the playback attributes. */
typealias PlaybackTelemetry = PlaybackAttributes

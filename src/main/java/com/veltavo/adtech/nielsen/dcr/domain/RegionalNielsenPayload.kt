package com.veltavo.adtech.nielsen.dcr.domain

import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.nielsen.dcr.telemetry.AdMetaData
import com.veltavo.adtech.nielsen.dcr.telemetry.NielsenTelemetryFields
import kotlinx.serialization.Serializable

/**
 * One Nielsen DCR ping: the event, the playhead in seconds (the wall-clock time for live streams),
 * the app and the viewer's first-party id, the program, and the section that played, with its ad.
 */
@Serializable
data class RegionalNielsenPayload(
    val event: NielsenEvent,
    val playhead: Long,
    val clientId: String,
    val sourceId: String,
    val appVersion: String,
    val productName: String,
    val productVersion: String,
    val deviceId: String? = null,
    val firstPartyId: String,
    val sessionStart: Long,
    val section: SectionType,
    val adId: String? = null,
    val program: ProgramMetadata,
) {
    enum class NielsenEvent { PLAYHEAD, COMPLETE }

    enum class SectionType { CONTENT, AD }
}

/** The program that plays. */
@Serializable
data class ProgramMetadata(val contentId: String)

/** What telemetry tells of a refused ping: the playback's fields, with the payload's playhead. */
internal object PayloadTelemetryMapper {
    fun map(payload: RegionalNielsenPayload, fields: NielsenTelemetryFields): AdMetaData = AdMetaData(
        contentId = fields.contentId,
        playbackId = fields.playbackId,
        streamingManifest = fields.streamType,
        streamPlayhead = AdMetaData.PlayheadPosition(Duration(fields.streamPositionMs)),
        contentPlayhead = AdMetaData.PlayheadPosition(Duration(payload.playhead * 1000)),
        ad = fields.ad,
    )
}

package com.veltavo.adtech.nielsen.dcr.telemetry

import com.ralranex.adtech.common.Ad
import com.ralranex.adtech.common.Duration
import com.veltavo.adtech.core.models.StreamType
import okhttp3.ResponseBody

/** Where the Nielsen DCR module reports the pings that its API refused. */
interface NielsenTelemetry {
    fun onApiError(statusCode: Int, requestUrl: String, errorBody: ResponseBody?, telemetryData: AdMetaData)
}

/** What played when a ping was refused: the content, the playback, its positions and the ad, if one played. */
data class AdMetaData(
    val contentId: String,
    val playbackId: String,
    val streamingManifest: StreamType,
    val streamPlayhead: PlayheadPosition,
    val contentPlayhead: PlayheadPosition,
    val ad: Ad?,
) {
    data class PlayheadPosition(val position: Duration)
}

/** The SDK's name for the Nielsen DCR module's telemetry. */
typealias NielsenDCRTelemetry = NielsenTelemetry

/** The ad metadata that a refused ping is reported with. */
typealias NielsenTelemetryAdMetadata = AdMetaData

/** The playback that a ping belongs to: its content and playback ids, its stream, the stream position, and the ad that played. */
data class NielsenTelemetryFields(
    val contentId: String,
    val playbackId: String,
    val streamType: StreamType,
    val streamPositionMs: Long,
    val ad: Ad?,
)

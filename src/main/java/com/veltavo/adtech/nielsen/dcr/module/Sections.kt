package com.veltavo.adtech.nielsen.dcr.module

import com.veltavo.adtech.common.TimeMillis
import com.veltavo.adtech.common.Timestamp
import com.veltavo.adtech.core.models.VideoMetadata
import com.veltavo.adtech.core.models.ads.LinearAd
import com.veltavo.adtech.core.modules.events.AdEvent
import com.veltavo.adtech.core.modules.events.PlaybackPosition
import com.veltavo.adtech.nielsen.dcr.domain.ProgramMetadata
import com.veltavo.adtech.nielsen.dcr.domain.RegionalNielsenPayload
import com.veltavo.adtech.nielsen.dcr.telemetry.NielsenTelemetryFields
import com.veltavo.adtech.sdk.nielsen.dcr.NielsenDcrConfig

/** A stretch of a stream that Nielsen DCR measures on its own: content, an ad, or the stream's end. */
internal sealed class Section(val playbackPosition: PlaybackPosition) {
    class Content(playhead: PlaybackPosition, val mediaSessionStartEvent: Any) : Section(playhead)

    class Ad(playhead: PlaybackPosition, val adStartEvent: AdEvent) : Section(playhead)

    class Complete(playhead: PlaybackPosition) : Section(playhead)
}

/** A payload, with the ad and the section start that it was made in. */
internal data class SectionPayload(
    val payload: RegionalNielsenPayload,
    val ad: LinearAd?,
    val section: PlaybackPosition?,
)

/** Makes the payloads of one section. */
internal fun interface SectionPayloadFactory {
    fun createPayload(playhead: Timestamp, event: RegionalNielsenPayload.NielsenEvent, program: ProgramMetadata): RegionalNielsenPayload
}

/** Makes each section's payload factory; the start position is the stream's first section's wall-clock time. */
internal fun interface PayloadFactoryProvider {
    fun forSection(section: Section, startPosition: TimeMillis): SectionPayloadFactory
}

/** Sends the pings to Nielsen DCR. */
internal interface NielsenRepository {
    fun sendEvent(appId: String, sessionId: String, payload: RegionalNielsenPayload, nielsenTelemetryFields: NielsenTelemetryFields)

    fun sendEmmPing(emmPingUrlTemplate: String, sessionId: String)
}

internal fun VideoMetadata.toProgramMetadata(): ProgramMetadata = ProgramMetadata(videoId)

/** The payloads of the app's settings and the viewer's first-party id; an ad section names its ad. */
internal class DcrPayloadFactoryProvider(
    private val config: NielsenDcrConfig,
    private val firstPartyId: FirstPartyId,
) : PayloadFactoryProvider {
    override fun forSection(section: Section, startPosition: TimeMillis) = SectionPayloadFactory { playhead, event, program ->
        RegionalNielsenPayload(
            event = event,
            playhead = playhead.milliseconds / 1000,
            clientId = config.clientId,
            sourceId = config.sourceId,
            appVersion = config.appVersion,
            productName = config.productName,
            productVersion = config.productVersion,
            deviceId = config.deviceId,
            firstPartyId = firstPartyId.id,
            sessionStart = startPosition.value,
            section = if (section is Section.Ad) RegionalNielsenPayload.SectionType.AD else RegionalNielsenPayload.SectionType.CONTENT,
            adId = (section as? Section.Ad)?.adStartEvent?.ad?.adId,
            program = program,
        )
    }
}

/*
 * Declares the ad SDK's settings as nested kotlinx.serialization classes in which almost every
 * field has a default, so a section may leave those keys out and still decode. deviceType is
 * @Transient, so it is never read from the serialized form and stays AndroidTv unless the app
 * passes another. The partner sections grouped under Partners are the exception: their fields
 * without defaults must be present.
 */
package com.veltavo.adtech.sdk.defaultsdk

import com.veltavo.adtech.common.models.DeviceType
import com.veltavo.adtech.common.models.Platform
import com.veltavo.adtech.common.models.SiteId
import com.veltavo.adtech.sdk.SdkConfig
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * The ad SDK's settings: the app's config section `adTech`, with the app's name, version and device
 * filled in by the app. A partner's module is left out while its section is missing.
 */
@Serializable
data class AdTechConfig(
    val appName: String = "",
    val appVersion: String = "",
    @Transient val deviceType: DeviceType = DeviceType.AndroidTv,
    val platform: Platform = Platform.ANDROIDTV,
    /** The app's site, for the partners that measure by market or region. */
    val appMetadata: SiteId? = null,
    val trackingEnabled: Boolean = true,
    val environment: String? = null,
    val sonicNetworkId: String? = null,
    val siteId: String? = null,
    val playerName: String? = null,
    val playerId: String? = null,
    val configContentAccessId: String? = null,
    val media: Media = Media(),
    val dai: Dai = Dai(),
    val consent: Consent = Consent(),
    val ssaiBeaconing: SsaiBeaconing = SsaiBeaconing(),
    val modules: Modules = Modules(),
) : SdkConfig {
    /**
     * Every field is nullable with a null default, so a missing media section decodes as Media()
     * with all fields null.
     */
    @Serializable
    data class Media(
        val isrc: String? = null,
        val isAlternateIdTracking: Boolean? = null,
        val platformMediaType: String? = null,
        val configMediaType: String? = null,
        val netScopeVideoSource: String? = null,
    )

    @Serializable
    data class Dai(val daiAdJourneyId: String? = null, val daiAdId: String? = null, val daiCampaignId: String? = null)

    @Serializable
    data class Consent(val privacyGdprApplies: Boolean? = null, val privacyGdpr: String? = null)

    /**
     * Absent keys give a limit of 0 and disableWatchdog false.
     */
    @Serializable
    data class SsaiBeaconing(val maxFutureBeaconLimitMs: Long = 0, val disableWatchdog: Boolean = false)

    /**
     * Every field defaults to null, so a key missing here leaves that module null; a present but
     * empty object for a module with settings decodes with those settings' defaults instead.
     */
    @Serializable
    data class Modules(
        val kantar: Partners.Kantar? = null,
        val nielsen: Partners.Nielsen? = null,
        val comscore: Partners.Comscore? = null,
        val telemetry: Telemetry? = null,
        val googlePal: GooglePal? = null,
        val pauseAds: PauseAds? = null,
        val ticketStub: TicketStub? = null,
        val brightline: Brightline? = null,
        val serverSideAdUi: ServerSideAdUi? = null,
        val openMeasurement: OpenMeasurement? = null,
        val viewability: Viewability? = null,
    )

    /** Telemetry is on while the section is there. */
    @Serializable
    class Telemetry

    @Serializable
    data class GooglePal(val settings: Settings = Settings()) {
        @Serializable
        data class Settings(val isIconSupported: Boolean = false)
    }

    /**
     * Both delays default to 0 ms and layout to null when their keys are absent.
     */
    @Serializable
    data class PauseAds(
        val adConfig: AdConfig = AdConfig(),
        val requestDelayMs: Long = 0,
        val displayDurationMs: Long = 0,
        val layout: String? = null,
    ) {
        @Serializable
        data class AdConfig(val adServerUrl: String? = null)
    }

    /**
     * Like Telemetry and Viewability, a class with no fields, whose meaning lies only in its
     * section being present.
     */
    @Serializable
    class TicketStub

    @Serializable
    data class Brightline(val settings: Settings = Settings()) {
        @Serializable
        data class Settings(val configUrl: String? = null)
    }

    /**
     * Each UI element is off unless its key is set to true.
     */
    @Serializable
    data class ServerSideAdUi(
        val adBadge: Boolean = false,
        val skipButton: Boolean = false,
        val clickThrough: Boolean = false,
        val countdown: Boolean = false,
        val podIndicator: Boolean = false,
    )

    @Serializable
    data class OpenMeasurement(val settings: Settings = Settings()) {
        @Serializable
        data class Settings(val useSandboxEndpoint: Boolean = false)
    }

    @Serializable
    class Viewability

    object Partners {
        /**
         * appVersion, playerName, publisherId and publisherName have no defaults and must be
         * present; the rest may be left out.
         */
        @Serializable
        data class Comscore(
            val appVersion: String,
            val clientNumber: Int? = null,
            val playerName: String,
            val projectId: String? = null,
            val publisherId: String,
            val publisherName: String,
            val site: String? = null,
            val subSite: String? = null,
            val vSite: String? = null,
            val stationCodeMap: Map<String, String>? = null,
        )

        /**
         * Inside Kantar the name SdkConfig resolves to the nested class below, not to the
         * SdkConfig interface that AdTechConfig implements. Every field of Kantar and of its
         * nested SdkConfig is required.
         */
        @Serializable
        data class Kantar(val sdkConfig: SdkConfig, val clientId: String, val appVersion: String) {
            @Serializable
            data class SdkConfig(val partnerId: String, val siteId: String, val graphUrl: String, val videoTvUrl: String)
        }

        /**
         * appId, appVersion, clientId and sourceId have no defaults and must be present; mode is
         * Off when its key is absent.
         */
        @Serializable
        data class Nielsen(
            val appId: String,
            val appVersion: String,
            val clientId: String,
            val sourceId: String,
            val productName: String? = null,
            val mode: Mode = Mode.Off,
            val endpoint: String? = null,
            val emmPingUrl: String? = null,
        ) {
            /**
             * A sealed hierarchy decoded polymorphically, with off and on as the serial names that
             * tell the cases apart; On must carry a sessionId.
             */
            @Serializable
            sealed class Mode {
                @Serializable
                @SerialName("off")
                object Off : Mode()

                @Serializable
                @SerialName("on")
                data class On(val sessionId: String) : Mode()
            }
        }
    }
}

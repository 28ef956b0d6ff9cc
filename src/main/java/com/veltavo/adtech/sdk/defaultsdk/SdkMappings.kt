/*
 * Converts sections of AdTechConfig into the config objects that the Comscore, Sonic, Kantar,
 * Nielsen DCR and SSAI beaconing plug-ins take. Most fields are copied one to one, and fields a
 * section has no value for are filled with null or fixed values. Only the Comscore mapping can
 * fail, and it then returns null. toSonicConfig calls toSsaiBeaconingConfig to fill its ssai
 * member.
 */
package com.veltavo.adtech.sdk.defaultsdk

import com.veltavo.adtech.common.models.SiteId
import com.veltavo.adtech.pir.sonic.SonicConfig
import com.veltavo.adtech.sdk.comscore.ComscorePluginConfig
import com.veltavo.adtech.sdk.dplus.comscore.toComscoreMarket
import com.veltavo.adtech.sdk.kantar.KantarConfig
import com.veltavo.adtech.sdk.nielsen.dcr.NielsenDcrConfig
import com.veltavo.adtech.ssaibeaconing.SsaiBeaconingConfig
import timber.log.Timber

/**
 * If the site has no Comscore market, this logs at debug level and returns null; otherwise the
 * market becomes the config's country.
 */
fun AdTechConfig.Partners.Comscore.toComscoreConfig(siteId: SiteId): ComscorePluginConfig? {
    val country = siteId.toComscoreMarket()
    if (country == null) {
        Timber.d("Could not initialize Comscore. $siteId is not a valid Comscore country.")
        return null
    }
    return DefaultComscorePluginConfig(
        appVersion,
        clientNumber,
        country,
        playerName,
        projectId,
        publisherId,
        publisherName,
        site,
        subSite,
        vSite,
        stationCodeMap
    )
}

/**
 * Sonic takes the top-level player values, the media, DAI and consent sections, and the SSAI
 * beaconing section; daiVersion is a fixed string and privacyCcpa is always null.
 */
fun AdTechConfig.toSonicConfig(): SonicConfig =
    SonicConfig(
        networkId = sonicNetworkId,
        siteId = siteId,
        playerName = playerName,
        userId = playerId,
        mediaInfo = SonicConfig.SonicMediaInfo(
            mediaId = media.isrc,
            isTrackingEnabled = media.isAlternateIdTracking,
            mediaIdType = media.platformMediaType,
            mediaType = media.configMediaType,
            mediaSourceName = media.netScopeVideoSource,
            defaultAccessId = configContentAccessId
        ),
        sessionInfo = SonicConfig.SonicSessionInfo(
            adjourneyId = dai.daiAdJourneyId,
            advertisingId = dai.daiAdId,
            campaignId = dai.daiCampaignId
        ),
        daiVersion = "1.0.0",
        consentInfo = SonicConfig.SonicConsentInfo(
            privacyGdprApplies = consent.privacyGdprApplies,
            privacyGdprConsent = consent.privacyGdpr,
            privacyCcpa = null
        ),
        ssai = ssaiBeaconing.toSsaiBeaconingConfig()
    )

/**
 * appVersion fills KantarConfig's appId, and libraryVersion is always null.
 */
fun AdTechConfig.Partners.Kantar.toKantarConfig(): KantarConfig =
    KantarConfig(
        config = KantarConfig.KantarSdkConfig(
            partnerId = sdkConfig.partnerId,
            siteId = sdkConfig.siteId,
            graphUrl = sdkConfig.graphUrl,
            videoTvUrl = sdkConfig.videoTvUrl
        ),
        clientId = clientId,
        appId = appVersion,
        libraryVersion = null
    )

/**
 * deviceId is always null, and productVersion is taken from the argument. The when over mode
 * covers both cases: Off maps to OptOut, and On passes its sessionId on, so On("abc") gives
 * SessionId("abc").
 */
fun AdTechConfig.Partners.Nielsen.toNielsenDcrConfig(
    productName: String,
    productVersion: String
): NielsenDcrConfig {
    // A null configured productName falls back to the argument.
    return NielsenDcrConfig(
        appId = appId,
        appVersion = appVersion,
        clientId = clientId,
        sourceId = sourceId,
        deviceId = null,
        // The configured product name wins over the one passed in
        productName = this.productName ?: productName,
        productVersion = productVersion,
        sessionConfig = when (val mode = this.mode) {
            is AdTechConfig.Partners.Nielsen.Mode.Off -> NielsenDcrConfig.Mode.OptOut
            is AdTechConfig.Partners.Nielsen.Mode.On -> NielsenDcrConfig.Mode.SessionId(mode.sessionId)
        },
        endpoint = endpoint,
        emmPingUrl = emmPingUrl,
    )
}

/**
 * Copies the two beaconing settings field for field.
 */
fun AdTechConfig.SsaiBeaconing.toSsaiBeaconingConfig(): SsaiBeaconingConfig =
    SsaiBeaconingConfig(
        maxFutureBeaconLimitMs = maxFutureBeaconLimitMs,
        disableWatchdog = disableWatchdog
    )

/*
 * Checks the plain mappings from AdTechConfig sections to partner configs: toSonicConfig,
 * toKantarConfig and toNielsenDcrConfig. Each is called on a built value and its fields are
 * compared, with no shared state.
 */
package com.veltavo.adtech.sdk.defaultsdk

import com.veltavo.adtech.sdk.nielsen.dcr.NielsenDcrConfig
import com.veltavo.adtech.ssaibeaconing.SsaiBeaconingConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class SdkMappingsTest {
    @Test
    fun `the Sonic config takes the media, DAI, consent and beaconing sections with the fixed DAI version and no CCPA`() {
        val config = AdTechConfig(
            sonicNetworkId = "net", siteId = "tve", playerName = "atv", playerId = "p1",
            media = AdTechConfig.Media(isrc = "isrc", platformMediaType = "vod"),
            dai = AdTechConfig.Dai(daiAdId = "ad-1"),
            consent = AdTechConfig.Consent(privacyGdprApplies = true, privacyGdpr = "tcf"),
            ssaiBeaconing = AdTechConfig.SsaiBeaconing(maxFutureBeaconLimitMs = 5000, disableWatchdog = true),
        )
        val sonic = config.toSonicConfig()
        // The Sonic userId is taken from playerId.
        assertEquals(listOf("net", "tve", "atv", "p1"), listOf(sonic.networkId, sonic.siteId, sonic.playerName, sonic.userId))
        assertEquals(listOf("isrc", "vod"), listOf(sonic.mediaInfo.mediaId, sonic.mediaInfo.mediaIdType))
        assertEquals("ad-1", sonic.sessionInfo.advertisingId)
        // No DAI version is given in the input, so the mapping supplies "1.0.0" itself.
        assertEquals("1.0.0", sonic.daiVersion)
        // CCPA stays null even with consent given, since the Consent section here sets only GDPR
        // fields.
        assertEquals(listOf(true, "tcf", null), listOf(sonic.consentInfo.privacyGdprApplies, sonic.consentInfo.privacyGdprConsent, sonic.consentInfo.privacyCcpa))
        assertEquals(SsaiBeaconingConfig(5000, true), sonic.ssai)
    }

    @Test
    fun `Kantar's app id is the app version, and Nielsen's product name and mode follow the section`() {
        // The app version "2.1" becomes appId, and libraryVersion is left null.
        val kantar = AdTechConfig.Partners.Kantar(AdTechConfig.Partners.Kantar.SdkConfig("pa", "si", "g", "v"), "client", "2.1").toKantarConfig()
        assertEquals(listOf("2.1", "client", "pa"), listOf(kantar.appId, kantar.clientId, kantar.config.partnerId))
        assertNull(kantar.libraryVersion)

        val nielsen = AdTechConfig.Partners.Nielsen("app", "1.0", "client", "source")
        // With no mode set, the section maps to OptOut, and the product name and version come from
        // the arguments.
        val off = nielsen.toNielsenDcrConfig("Travel", "9.9")
        assertEquals(listOf("Travel", "9.9"), listOf(off.productName, off.productVersion))
        assertEquals(NielsenDcrConfig.Mode.OptOut, off.sessionConfig)
        // A productName in the section wins over the argument, and Mode.On carries its session id
        // into SessionId.
        val on = nielsen.copy(productName = "TVE", mode = AdTechConfig.Partners.Nielsen.Mode.On("s-1")).toNielsenDcrConfig("Travel", "9.9")
        assertEquals("TVE", on.productName)
        assertEquals(NielsenDcrConfig.Mode.SessionId("s-1"), on.sessionConfig)
    }
}

/*
 * Checks how the Comscore partner section of the ad-tech config maps, by market, through the
 * plugin config to the Comscore configuration. It also checks which markets have Comscore settings
 * at all. Markets without settings get no config, so Comscore is not set up for them.
 */
package com.veltavo.adtech.sdk.comscore

import com.veltavo.adtech.common.models.DeviceType
import com.veltavo.adtech.common.models.Market
import com.veltavo.adtech.comscore.ComscoreConfiguration
import com.veltavo.adtech.comscore.ComscoreSettings
import com.veltavo.adtech.sdk.comscore.compat.ComscoreConfigMapper
import com.veltavo.adtech.sdk.defaultsdk.AdTechConfig
import com.veltavo.adtech.sdk.defaultsdk.toComscoreConfig
import com.veltavo.adtech.sdk.dplus.comscore.toComscoreMarket
import org.junit.Assert.assertEquals
import org.junit.Test

class ComscoreMappingTest {
    /**
     * The one config section used for every market below.
     */
    private val section = AdTechConfig.Partners.Comscore(
        appVersion = "1.0", clientNumber = 123, playerName = "player", projectId = "product", publisherId = "pub",
        publisherName = "Travel", stationCodeMap = mapOf("ns_site" to "tve"),
    )

    @Test
    fun `the config section maps through the plugin config to the Comscore configuration with debugging off, and only Sweden and Italy have a market, so no other site starts Comscore`() {
        // For Market.IT, the client number 123 becomes the string clientId and the station code
        // map becomes labels. Debugging is off and sampleRate is null, and the fields the section
        // does not set come out as empty strings.
        assertEquals(
            ComscoreConfiguration(
                clientId = "123", sampleRate = null, isDebugEnabled = false, settings = ComscoreSettings.ITALY,
                deviceType = DeviceType.AndroidTv, customC2 = "", publisherId = "pub",
                packageName = "", pageName = "", appVersion = "1.0", productId = "product",
                campaign = "", labels = mapOf("ns_site" to "tve"),
            ),
            ComscoreConfigMapper.toComscoreConfiguration(section.toComscoreConfig(Market.IT)!!, DeviceType.AndroidTv),
        )
        // Market has exactly five values in this order; only the first two map to settings.
        assertEquals(listOf(ComscoreSettings.SWEDEN, ComscoreSettings.ITALY, null, null, null), Market.values().map { it.toComscoreMarket() })
        // BR has no Comscore market, so no config is built from the same section.
        assertEquals(null, section.toComscoreConfig(Market.BR))
    }
}

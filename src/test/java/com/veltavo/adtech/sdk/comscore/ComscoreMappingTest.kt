package com.veltavo.adtech.sdk.comscore

import com.veltavo.adtech.common.models.DeviceType
import com.veltavo.adtech.common.models.Market
import com.veltavo.adtech.comscore.ComscoreConfiguration
import com.veltavo.adtech.comscore.ComscoreSettings
import com.veltavo.adtech.sdk.comscore.compat.ComscoreConfigMapper
import com.veltavo.adtech.sdk.dplus.comscore.toComscoreMarket
import org.junit.Assert.assertEquals
import org.junit.Test

class ComscoreMappingTest {
    private val config = object : ComscorePluginConfig {
        override val publisherId = "pub"
        override val clientId = "client"
        override val customerC2 = "c2"
        override val pageName = "player"
        override val appVersion = "1.0"
        override val sampleRate: Int? = null
        override val campaign = "spring"
        override val isEnabled = true
        override val productId = "product"
        override val packageName = "com.travelchannel.watcher"
        override val labels = mapOf("ns_site" to "tve")
        override val comscoreSettings = ComscoreSettings.ITALY
    }

    @Test
    fun `the plugin config maps to the Comscore configuration with debugging off, and the Swedish and Italian markets to their settings`() {
        assertEquals(
            ComscoreConfiguration(
                clientId = "client", sampleRate = null, isDebugEnabled = false, settings = ComscoreSettings.ITALY,
                deviceType = DeviceType.AndroidTv, customC2 = "c2", publisherId = "pub",
                packageName = "com.travelchannel.watcher", pageName = "player", appVersion = "1.0", productId = "product",
                campaign = "spring", labels = mapOf("ns_site" to "tve"),
            ),
            ComscoreConfigMapper.toComscoreConfiguration(config, DeviceType.AndroidTv),
        )
        assertEquals(listOf(ComscoreSettings.SWEDEN, ComscoreSettings.ITALY), Market.values().map { it.toComscoreMarket() })
    }
}

package com.veltavo.adtech.sdk.compat

import com.veltavo.adtech.common.network.NetworkService
import com.veltavo.adtech.ssaibeaconing.SsaiBeaconingConfig
import com.veltavo.adtech.ssaibeaconing.bootstrapClientSideBeaconingModule
import com.veltavo.player.common.models.ContentMetadata
import com.veltavo.player.common.models.MediaRepresentationType
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.common.models.StreamMode
import com.veltavo.tve.Host
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.ApiStubServer

/** The stand-in's clip with a preroll of one ad, played with the ad modules' plug-in and client-side beaconing. */
@RunWith(RobolectricTestRunner::class)
class AdTechCompatPluginTest {
    private val server = ApiStubServer().start()

    @After
    fun tearDown() = Host.stop(server)

    @Test
    fun aPlayedAdSendsItsImpressionBeaconsOnce() {
        val timeline = """{"durationMs":3000,"adBreaks":[{"id":"break-1","type":"PREROLL","startMs":0,"ads":[""" +
            """{"id":"ad-1","durationMs":1000,"impressions":["${server.baseUrl}/beacons/impression?ad=ad-1",""" +
            """"${server.baseUrl}/beacons/impression?ad=ad-1&partner=2"]}]}]}"""
        val stream = StreamInfo("${server.baseUrl}/media/travel-clip.wav", StreamMode.Vod, MediaRepresentationType.OTHER, timelinePayload = timeline)
        val beaconing = bootstrapClientSideBeaconingModule(SsaiBeaconingConfig(30_000, false), NetworkService(OkHttpClient()), null)
        Host.buildPlayer(stream, listOf(AdTechCompatPlugin(listOf(beaconing)))).load(ContentMetadata("travel-clip"))

        Host.runUntil(stepMillis = 20) { server.beacons.size >= 2 }
        Thread.sleep(500)
        assertEquals(
            listOf("/beacons/impression?ad=ad-1", "/beacons/impression?ad=ad-1&partner=2"),
            server.beacons.sorted(),
        )
    }
}

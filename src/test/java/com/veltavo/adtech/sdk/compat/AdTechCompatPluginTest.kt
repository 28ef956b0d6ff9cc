/*
 * Plays a clip from the stub server through the host player, with the ad-tech compat plugin and
 * the client-side beaconing module. The clip's timeline is built in the test as one preroll of ads
 * with given impression URLs. play wraps the beaconing factory so each module it creates has its
 * output recorded, and a reporter can route beaconing telemetry into a list. The tests check that
 * impressions hit the server exactly once, that each beacon's outcome depends on how its URL
 * answers, and that each ad's telemetry carries its own start within the break.
 */
package com.veltavo.adtech.sdk.compat

import com.veltavo.adtech.common.models.DeviceType
import com.veltavo.adtech.common.network.NetworkService
import com.veltavo.adtech.core.modules.AdModule
import com.veltavo.adtech.core.modules.CoordinatorApi
import com.veltavo.adtech.sdk.telemetry.DefaultTelemetry
import com.veltavo.adtech.sdk.telemetry.SsaiBeaconingReporter
import com.veltavo.adtech.sdk.telemetry.TelemetryEvent
import com.veltavo.adtech.sdk.telemetry.TelemetrySink
import com.veltavo.adtech.sdk.telemetry.events.LinearAdBeaconErrorEvent
import com.veltavo.adtech.sdk.telemetry.events.LinearAdBeaconEvent
import com.veltavo.adtech.ssaibeaconing.BeaconingTelemetry
import com.veltavo.adtech.ssaibeaconing.module.BeaconEvent
import com.veltavo.adtech.ssaibeaconing.module.BeaconFailedToDispatch
import com.veltavo.adtech.ssaibeaconing.module.BeaconResult
import com.veltavo.adtech.ssaibeaconing.module.BeaconSent
import com.veltavo.adtech.ssaibeaconing.SsaiBeaconingConfig
import com.veltavo.adtech.ssaibeaconing.bootstrapClientSideBeaconingModule
import com.veltavo.player.common.models.ContentMetadata
import com.veltavo.player.common.models.MediaRepresentationType
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.common.models.StreamMode
import com.veltavo.tve.Host
import io.reactivex.Observable
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.ApiStubServer
import java.util.Collections

/** The stand-in's clip with a preroll of one ad, played with the ad modules' plug-in and client-side beaconing. */
@RunWith(RobolectricTestRunner::class)
class AdTechCompatPluginTest {
    /**
     * The beacons this server receives are recorded in server.beacons, which the first test reads.
     */
    private val server = ApiStubServer().start()

    @After
    fun tearDown() = Host.stop(server)

    /** Plays a preroll of one ad (or more, of a second each) with the impressions, beaconing on; the module's events go to the list. */
    private fun play(impressions: List<String>, events: MutableList<BeaconEvent> = ArrayList(), telemetry: BeaconingTelemetry? = null, ads: Int = 1) {
        // One preroll at 0 with ads of 1 000 ms each, ids ad-1, ad-2 and so on. For example, ads =
        // 2 gives ad-1 over 0–1 000 and ad-2 over 1 000–2 000, each listing all the impression
        // URLs.
        val timeline = """{"durationMs":3000,"adBreaks":[{"id":"break-1","type":"PREROLL","startMs":0,"ads":[""" + (1..ads).joinToString(",") {
            """{"id":"ad-$it","durationMs":1000,"impressions":[${impressions.joinToString(",") { "\"$it\"" }}]}"""
        } + "]}]}"
        // The media file comes from the same server, and the timeline travels as the stream's
        // payload.
        val stream = StreamInfo("${server.baseUrl}/media/travel-clip.wav", StreamMode.Vod, MediaRepresentationType.OTHER, timelinePayload = timeline)
        // The telemetry argument is null unless a test passes a reporter, so beaconing telemetry
        // is only collected where asked for.
        val beaconing = bootstrapClientSideBeaconingModule(SsaiBeaconingConfig(30_000, false), NetworkService(OkHttpClient()), telemetry)
        // Wraps the real factory so every module it creates also pushes each output into events,
        // cast to BeaconEvent.
        val recorded = object : AdModule.AdModuleFactory {
            override fun create(coordinatorApi: CoordinatorApi) = beaconing.create(coordinatorApi)
                .also { module -> module.output().subscribe { events.add(it as BeaconEvent) } }
        }
        val plugin = bootstrapAdTechCompatPluginCreator(
            AdTechCompatPluginConfig(DeviceType.AndroidTv), Observable.empty(), listOf(recorded), AdTechCompatPlayerViewSizeProvider(), null,
        )
        // Loading starts playback, and with it the beaconing; the tests then poll for results.
        Host.buildPlayer(stream, listOf(plugin)).load(ContentMetadata("travel-clip"))
    }

    /** The beaconing telemetry's reporter, whose events go to the list. */
    private fun recordingReporter(telemetry: MutableList<TelemetryEvent>) = SsaiBeaconingReporter(DefaultTelemetry(listOf(object : TelemetrySink {
        override fun send(event: TelemetryEvent) { telemetry.add(event) }
    })))

    @Test
    fun aPlayedAdSendsItsImpressionBeaconsOnce() {
        // One ad with two distinct impression URLs.
        play(listOf("${server.baseUrl}/beacons/impression?ad=ad-1", "${server.baseUrl}/beacons/impression?ad=ad-1&partner=2"))

        // Once both beacons arrive, a further 500 ms wait gives any repeated send time to show up
        // as a third entry.
        Host.runUntil(stepMillis = 20) { server.beacons.size >= 2 }
        Thread.sleep(500)
        assertEquals(
            listOf("/beacons/impression?ad=ad-1", "/beacons/impression?ad=ad-1&partner=2"),
            synchronized(server.beacons) { server.beacons.sorted() },
        )
    }

    @Test
    fun eachBeaconIsAcknowledgedRejectedOrFailedByItsAnswer() {
        // Started and then closed, this server's URL refuses connections, giving a beacon that
        // cannot be dispatched.
        val down = ApiStubServer().start().also { it.close() }
        val events: MutableList<BeaconEvent> = Collections.synchronizedList(ArrayList())
        val telemetry: MutableList<TelemetryEvent> = Collections.synchronizedList(ArrayList())
        val reporter = recordingReporter(telemetry)
        // By index: 0 is a real beacon path, 1 is a path the server does not accept, and 2 goes to
        // the closed server.
        val urls = listOf("${server.baseUrl}/beacons/impression", "${server.baseUrl}/pages/no-such-beacon", "${down.baseUrl}/beacons/impression")
        play(urls, events, reporter)

        // BeaconSent only marks an attempt, so the wait is for three outcome events, one per URL.
        Host.runUntil(stepMillis = 20) { synchronized(events) { events.count { it !is BeaconSent } } >= 3 }
        val answers = synchronized(events) { events.filter { it !is BeaconSent } }
        // Each index has exactly one outcome: 0 is acknowledged, 1 is rejected, and 2 fails to
        // dispatch.
        assertEquals(listOf(0), answers.filterIsInstance<BeaconResult.LinearAdBeaconAcknowledged>().map { it.beaconIndex })
        assertEquals(listOf(1), answers.filterIsInstance<BeaconResult.BeaconRejected>().map { it.beaconData.beaconIndex })
        assertEquals(listOf(2), answers.filterIsInstance<BeaconFailedToDispatch>().map { it.beaconData.beaconIndex })
        // The refused and the failed beacon reach telemetry as errors, each with its URL and index.
        Host.runUntil(stepMillis = 20) { synchronized(telemetry) { telemetry.count { it is LinearAdBeaconErrorEvent } } >= 2 }
        // The errors can arrive in any order, so they are sorted by beaconStatus, which here holds
        // the index (1 and 2).
        val errors = synchronized(telemetry) { telemetry.filterIsInstance<LinearAdBeaconErrorEvent>() }.sortedBy { it.payload.beaconStatus }
        assertEquals(listOf(urls[1] to 1, urls[2] to 2), errors.map { it.payload.label to it.payload.beaconStatus })
    }

    @Test
    fun eachAdsBeaconTelemetryGivesTheAdsOwnStartInItsBreak() {
        val telemetry: MutableList<TelemetryEvent> = Collections.synchronizedList(ArrayList())
        val reporter = recordingReporter(telemetry)
        // Two ads of one impression each, so one beacon telemetry event is expected per ad.
        play(listOf("${server.baseUrl}/beacons/impression"), telemetry = reporter, ads = 2)

        Host.runUntil(stepMillis = 20) { synchronized(telemetry) { telemetry.count { it is LinearAdBeaconEvent } } >= 2 }
        val sent = synchronized(telemetry) { telemetry.filterIsInstance<LinearAdBeaconEvent>() }.map { it.payload }
        // The second ad starts a second into the break, which starts at 0.
        assertEquals(listOf(0 to 0L, 1 to 1_000L), sent.map { it.adIndexInBreak to it.adStartPosition.positionMs }.sortedBy { it.first })
        // Both ads share the break's start position at 0.
        assertEquals(listOf(0L, 0L), sent.map { it.adBreakStartPosition.positionMs })
    }
}

/*
 * Sends pings through NielsenRepositoryImpl to the stub server, with schedulers that run work on
 * the calling thread, so each send has finished when the call returns and the server's lists and
 * the refused list can be read right after. A ping sent to the Nielsen path arrives as JSON under
 * the app and session, and telemetry hears nothing. The same ping sent under /pages is refused,
 * and telemetry gets the status, the URL and the playback metadata. EMM pings replace the session
 * placeholder in the template with the session id.
 */
package com.veltavo.adtech.nielsen.dcr.repository

import com.veltavo.adtech.common.SchedulerProvider
import com.veltavo.adtech.common.network.ApiFactory
import com.veltavo.adtech.common.network.NetworkConnectionStateProvider
import com.veltavo.adtech.core.models.StreamType
import com.veltavo.adtech.nielsen.dcr.domain.ProgramMetadata
import com.veltavo.adtech.nielsen.dcr.domain.RegionalNielsenPayload
import com.veltavo.adtech.nielsen.dcr.telemetry.AdMetaData
import com.veltavo.adtech.nielsen.dcr.telemetry.NielsenTelemetry
import com.veltavo.adtech.nielsen.dcr.telemetry.NielsenTelemetryFields
import io.reactivex.schedulers.Schedulers
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import stubserver.ApiStubServer

class NielsenRepositoryImplTest {
    private val server = ApiStubServer().start()

    @After
    fun tearDown() = server.close()

    private val refused = mutableListOf<Triple<Int, String, AdMetaData>>()
    private val telemetry = object : NielsenTelemetry {
        override fun onApiError(statusCode: Int, requestUrl: String, errorBody: ResponseBody?, telemetryData: AdMetaData) {
            refused.add(Triple(statusCode, requestUrl, telemetryData))
        }
    }
    private val sameThread = object : SchedulerProvider {
        // Trampoline runs each task on the current thread, which makes every send synchronous.
        override fun io() = Schedulers.trampoline()
        override fun ui() = Schedulers.trampoline()
    }

    private fun repository(endpoint: String) = NielsenRepositoryImpl(
        ApiFactory(OkHttpClient(), "http://localhost/"), NetworkConnectionStateProvider(),
        apiEndpoint = endpoint, schedulerProvider = sameThread, telemetry = telemetry,
    )

    private val payload = RegionalNielsenPayload(
        RegionalNielsenPayload.NielsenEvent.PLAYHEAD, 5, "travel", "tve", "1.0", "Travel Channel", "1.0",
        firstPartyId = "fp-1", sessionStart = 0, section = RegionalNielsenPayload.SectionType.CONTENT, program = ProgramMetadata("v-1"),
    )
    /**
     * The 7_000 here is not the playhead the refusal reports; that comes from the payload, as
     * below.
     */
    private val fields = NielsenTelemetryFields("v-1", "playback-1", StreamType.VOD, 7_000, null)

    @Test
    fun `a ping goes out as URL-encoded JSON under the app and session, and only a refused one reaches telemetry with its URL`() {
        repository("${server.baseUrl}/nielsen/dcr").sendEvent("travel-tv", "s-1", payload, fields)
        // single fails if the server got no ping or more than one.
        val (appId, sessionId, sent) = server.nielsenPings.single()
        assertEquals("travel-tv" to "s-1", appId to sessionId)
        assertEquals("Travel Channel", sent["productName"]?.jsonPrimitive?.content)
        // No deviceId field is sent.
        assertFalse("deviceId" in sent)
        assertEquals(emptyList<Any>(), refused)

        // Without a session, the server refuses what is under /pages.
        repository("${server.baseUrl}/pages/").sendEvent("travel-tv", "s-1", payload, fields)
        val (status, url, metadata) = refused.single()
        assertEquals(401, status)
        // The refused URL is the endpoint followed by the app id and the session id.
        assertTrue(url.startsWith("${server.baseUrl}/pages/travel-tv/s-1/a?b="))
        // The payload's playhead 5 seconds is reported as 5_000 ms.
        assertEquals(listOf("v-1", "playback-1", 5_000L), listOf(metadata.contentId, metadata.playbackId, metadata.contentPlayhead.position.millis))

        repository("${server.baseUrl}/nielsen/dcr").sendEmmPing("${server.baseUrl}/nielsen/emm?session={sessionId}", "S-1")
        // Only the placeholder's name is read without case; the rest of the address keeps it.
        repository("${server.baseUrl}/nielsen/dcr").sendEmmPing("${server.baseUrl}/nielsen/emm?Market=US&session={SessionId}", "S-2")
        // The server records each EMM ping's query string.
        assertEquals(listOf("session=S-1", "Market=US&session=S-2"), server.emmPings)
    }
}

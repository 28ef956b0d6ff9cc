/*
 * Runs SonicPlaybackRequestBuilder against real shared preferences under Robolectric and parses
 * the JSON text that fetchStreamUrl returns. The builder merges the SonicConfig, the session from
 * the observable, the Welredor segments and an optional PAL nonce into one request body. The
 * session's ad id and consent win over the config's. It also reads and writes the stored user
 * session id, so the stored value and the call order decide what each request carries.
 */
package com.veltavo.adtech.sdk.sonic

import com.veltavo.adtech.core.models.ConsentModel
import com.veltavo.adtech.core.models.SessionModel
import com.veltavo.adtech.core.services.DefaultSharedPreferencesStorageProvider
import com.veltavo.adtech.googlepal.nonce.GooglePalNonce
import com.veltavo.adtech.googlepal.nonce.GooglePalNonceProvider
import com.veltavo.adtech.pir.sonic.SonicConfig
import com.veltavo.adtech.ssaibeaconing.SsaiBeaconingConfig
import com.veltavo.adtech.welredor.WelredorSegmentsProvider
import com.veltavo.player.common.models.StreamMode
import io.reactivex.Maybe
import io.reactivex.Observable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import com.veltavo.tve.Host
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SonicPlaybackRequestBuilderTest {
    /**
     * The stored user session id lives here and is shared by every request in a test.
     */
    private val storage = DefaultSharedPreferencesStorageProvider(RuntimeEnvironment.getApplication())
    /**
     * Fallback values: journey-0 survives into the request because the session gives no journey
     * id, while ad-id-0 and tcf-0 are overridden.
     */
    private val config = SonicConfig(
        "travel", "us", "androidtv-player", "config-user",
        SonicConfig.SonicMediaInfo("isrc-1", true, "isrc", "video", "tve", "free"),
        SonicConfig.SonicSessionInfo("journey-0", "ad-id-0", "campaign-0"),
        "1.0.0",
        SonicConfig.SonicConsentInfo(true, "tcf-0", null),
        SsaiBeaconingConfig(30_000, false)
    )
    private val segments = object : WelredorSegmentsProvider {
        // Sent as a JSON array of strings.
        override fun segments() = listOf("101", "102")
    }

    @After
    fun tearDown() = Host.stop(null)

    private fun request(session: SessionModel, nonce: GooglePalNonceProvider?, mode: StreamMode = StreamMode.Vod): JsonObject {
        val builder = SonicPlaybackRequestBuilder(config, Observable.just(session), storage, nonce, segments)
        // blockingGet waits for the one request body, nonce lookup included.
        return Json.parseToJsonElement(builder.fetchStreamUrl("media-1", "playback-1", mode).blockingGet()).jsonObject
    }

    @Test
    fun `the request carries the segments, the PAL nonce and the session's ad ids and consent over the config's, and a live session's id is saved`() {
        val session = SessionModel(
            sessionId = "session-7", advertisingId = "ad-id-7", isLiveEnabled = true,
            consentModel = ConsentModel(true, null, true, true, "tcf-7", "1YNN")
        )
        val nonce = object : GooglePalNonceProvider {
            override fun fetchNonce() = Maybe.just(GooglePalNonce("nonce-1"))
        }

        // A live-enabled session in Channel mode, expected to send isLive as "true".
        val sent = request(session, nonce, StreamMode.Channel)

        assertEquals("[\"101\",\"102\"]", sent["segments"].toString())
        // privacyGdprConsent and privacyCcpa come from the session's consent (tcf-7, 1YNN), not
        // the config's tcf-0 and null.
        val fields = listOf("googlePalNonce", "advertisingId", "adJourneyId", "privacyGdprConsent", "privacyCcpa", "isLive", "playbackId")
        assertEquals(
            listOf("nonce-1", "ad-id-7", "journey-0", "tcf-7", "1YNN", "true", "playback-1"),
            fields.map { sent[it]!!.jsonPrimitive.content }
        )
        // The request carries the id stored before it; the live session's id is stored for the next one.
        assertEquals("null", sent["userSessionId"].toString())
        // The live session's id is written to storage once the request is built.
        assertEquals("session-7", storage.userSessionId)
    }

    @Test
    fun `without a nonce provider, or when the nonce fails, the request goes without a nonce, and a session that is not live keeps the stored id`() {
        // Seeds a stored id that both requests below should read.
        storage.saveUserSessionId("earlier")
        val failing = object : GooglePalNonceProvider {
            override fun fetchNonce() = Maybe.error<GooglePalNonce>(IllegalStateException("PAL"))
        }

        // A missing provider and a failing one should both give a request without a nonce instead
        // of an error.
        listOf(null, failing).forEach { nonce ->
            val sent = request(SessionModel(sessionId = "session-8"), nonce)
            // toString of "null" means a JSON null field.
            assertEquals("null", sent["googlePalNonce"].toString())
            assertEquals("earlier", sent["userSessionId"]!!.jsonPrimitive.content)
        }
        // A session that is not live leaves the stored id untouched.
        assertEquals("earlier", storage.userSessionId)
    }
}

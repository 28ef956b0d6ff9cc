package com.veltavo.adtech.welredor

import com.veltavo.adtech.core.models.SessionModel
import com.veltavo.adtech.core.services.DefaultSharedPreferencesStorageProvider
import com.veltavo.adtech.pir.sonic.SonicConfig
import com.veltavo.adtech.sdk.sonic.SonicPlaybackRequestBuilder
import com.veltavo.adtech.ssaibeaconing.SsaiBeaconingConfig
import com.veltavo.player.common.models.StreamMode
import android.content.Context
import com.veltavo.tve.Host
import com.welredor.android.event.db.EventDao
import com.welredor.android.event.db.model.EventEntity
import com.welredor.android.identify.UserIdStorage
import io.reactivex.Observable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubserver.ApiStubServer
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class SegmentsSdkTest {
    private val server = ApiStubServer(Host.stubDataCopy()).start()

    @After
    fun tearDown() = Host.stop(server)

    @Test
    fun `an event sent through the app's segments SDK puts the user in the script's segment, which the playback request carries`() {
        System.setProperty("tve.api.baseUrl", server.baseUrl)
        val koin = GlobalContext.get()
        val segments = koin.get<WelredorSegmentsProvider>()

        // Stored with no user, the event waits for the query engine, which gives it the SDK's user.
        koin.get<EventDao>().insertEvents(listOf(EventEntity(null, "episode_watched", Date(), null, "player", emptyList(), mapOf("show" to "Ghost Hunters"))))
        Host.runUntil { segments.segments().isNotEmpty() }

        assertEquals(listOf("101"), segments.segments())
        val config = SonicConfig(
            "travel", "us", "androidtv-player", "config-user", SonicConfig.SonicMediaInfo("isrc-1", true, "isrc", "video", "tve", "free"),
            SonicConfig.SonicSessionInfo("journey-0", "ad-id-0", "campaign-0"), "1.0.0", SonicConfig.SonicConsentInfo(true, "tcf-0", null),
            SsaiBeaconingConfig(30_000, false),
        )
        val builder = SonicPlaybackRequestBuilder(
            config, Observable.just(SessionModel(sessionId = "session-1")), DefaultSharedPreferencesStorageProvider(RuntimeEnvironment.getApplication()),
            null, segments,
        )
        val request = Json.parseToJsonElement(builder.fetchStreamUrl("media-1", "playback-1", StreamMode.Vod).blockingGet()).jsonObject
        assertEquals("[\"101\"]", request["segments"].toString())
        // The processed event is uploaded under the SDK's user and session, with the segment it gave.
        Host.runUntil { synchronized(server.segmentEvents) { server.segmentEvents.any { it["eventName"].toString() == "\"episode_watched\"" } } }
        val uploaded = synchronized(server.segmentEvents) { server.segmentEvents.first { it["eventName"].toString() == "\"episode_watched\"" } }
        assertEquals(koin.get<UserIdStorage>().userId, uploaded["userId"]!!.jsonPrimitive.content)
    }

    @Test
    fun `a user's legacy query states are migrated when the engine starts, into stored query states, and the legacy ones are cleared`() {
        System.setProperty("tve.api.baseUrl", server.baseUrl)
        val koin = GlobalContext.get()
        val preferences = RuntimeEnvironment.getApplication().getSharedPreferences("segments", Context.MODE_PRIVATE)
        val userId = koin.get<UserIdStorage>().userId
        preferences.edit().putString("legacy_query_states", """["$userId",{"101":{"active":true,"tpdUsage":{}}}]""").commit()

        koin.get<WelredorSegmentsProvider>()
        Host.runUntil { !preferences.contains("legacy_query_states") }

        assertEquals(
            """["$userId",{"101":{"active":false,"tpdUsage":{}},"102":{"active":false,"tpdUsage":{}}}]""",
            preferences.getString("query_states", null),
        )
    }
}

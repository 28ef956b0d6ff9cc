/*
 * Runs the app's segments provider end to end under Robolectric against a stub server that serves
 * a copy of Host's stub data. An event written straight into the event database is processed into
 * a segment, and that segment then shows up in the player's playback request and in the uploaded
 * event. Further tests cover alias properties sent through IdentityManager, and the migration of
 * legacy query states kept in shared preferences. Each test sets the tve.api.baseUrl system
 * property to the stub server before it fetches anything from the global Koin context.
 */
package com.veltavo.adtech.welredor

import android.content.Context
import com.veltavo.tve.Host
import com.veltavo.player.common.events.EventConsumer
import com.veltavo.player.common.events.OverlayEvents
import com.veltavo.player.common.plugin.PlayerPlugin
import com.veltavo.player.common.plugin.PlayerPluginInstance
import arrow.core.Some
import com.welredor.android.errorreporting.ErrorReporter
import com.welredor.android.event.db.EventDao
import com.welredor.android.identify.IdentityManager
import com.welredor.android.logging.TimberLogger
import com.welredor.android.event.db.model.EventEntity
import com.welredor.android.identify.UserIdStorage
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
    fun `an event sent through the app's segments SDK puts the user in the script's segment, which the player's playback request carries`() {
        // Set before any component is taken from Koin, so the components built afterwards can read
        // the stub server's address.
        System.setProperty("tve.api.baseUrl", server.baseUrl)
        val koin = GlobalContext.get()
        val segments = koin.get<WelredorSegmentsProvider>()

        // Stored with no user, the event waits for the query engine, which gives it the SDK's user.
        koin.get<EventDao>().insertEvents(listOf(EventEntity(null, "episode_watched", Date(), null, "player", emptyList(), mapOf("show" to "Ghost Hunters"))))
        // Polls the provider until its segment list fills, instead of waiting a fixed time.
        Host.runUntil { segments.segments().isNotEmpty() }

        assertEquals(listOf("101"), segments.segments())
        // The player's playback request, which the app's ad SDK makes, carries them.
        Host.openPlayer(server, "v-102", false, object : PlayerPlugin {
            override fun createInstance(playerEvents: EventConsumer, overlayEvents: OverlayEvents) = object : PlayerPluginInstance {}
        })
        Host.runUntil { server.playbackRequests.isNotEmpty() }
        // The playback request body is parsed JSON, so the segments field prints as a JSON array
        // of quoted strings.
        assertEquals("[\"101\"]", server.playbackRequests.single().second["segments"].toString())
        // The processed event is uploaded under the SDK's user and session, with the segment it gave.
        Host.runUntil { synchronized(server.segmentEvents) { server.segmentEvents.any { it["eventName"].toString() == "\"episode_watched\"" } } }
        val uploaded = synchronized(server.segmentEvents) { server.segmentEvents.first { it["eventName"].toString() == "\"episode_watched\"" } }
        // The uploaded userId must equal the one in UserIdStorage, even though the stored event
        // carried no user.
        assertEquals(koin.get<UserIdStorage>().userId, uploaded["userId"]!!.jsonPrimitive.content)
    }

    @Test
    fun `an alias's properties stored before the engine is up are sent as an event`() {
        System.setProperty("tve.api.baseUrl", server.baseUrl)
        val koin = GlobalContext.get()
        // Fetched only for its effect; the returned provider is never used in this test.
        koin.get<WelredorSegmentsProvider>()
        val logger = TimberLogger()
        // A new IdentityManager is built from Koin's dependency and a Timber-backed ErrorReporter,
        // then links an email identity that carries a home_port property.
        IdentityManager(koin.get(), ErrorReporter(logger), logger)
            .associateIdentity(Some("ola@fjord.no"), "email", mapOf("home_port" to "Bergen"))

        Host.runUntil {
            synchronized(server.segmentEvents) {
                // Matches an alias_properties event whose full JSON text contains the property
                // value "Bergen" anywhere.
                server.segmentEvents.any { it["eventName"].toString() == "\"alias_properties\"" && "Bergen" in it.toString() }
            }
        }
    }

    @Test
    fun `a user's legacy query states are migrated when the engine starts, into stored query states, and the legacy ones are cleared`() {
        System.setProperty("tve.api.baseUrl", server.baseUrl)
        val koin = GlobalContext.get()
        val preferences = RuntimeEnvironment.getApplication().getSharedPreferences("segments", Context.MODE_PRIVATE)
        val userId = koin.get<UserIdStorage>().userId
        // The legacy value is a JSON pair of the user id and a map from query id to its state;
        // commit() writes it at once, so the value is stored before the provider is fetched.
        preferences.edit().putString("legacy_query_states", """["$userId",{"101":{"active":true,"tpdUsage":{}}}]""").commit()

        koin.get<WelredorSegmentsProvider>()
        // The test treats the removal of the legacy key as the end of the migration.
        Host.runUntil { !preferences.contains("legacy_query_states") }

        // After migration the user id is kept, and both queries 101 and 102 are stored as inactive
        // with empty tpdUsage, even though the legacy state marked 101 active.
        assertEquals(
            """["$userId",{"101":{"active":false,"tpdUsage":{}},"102":{"active":false,"tpdUsage":{}}}]""",
            preferences.getString("query_states", null),
        )
    }
}

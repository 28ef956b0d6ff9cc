package com.veltavo.adtech.nielsen.dcr

import com.veltavo.player.common.core.Player
import com.veltavo.player.common.models.PlaybackPosition
import com.veltavo.player.ui.core.PLAYER_SESSION
import com.veltavo.tve.Host
import com.veltavo.tve.PauseOnFirstPlay
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import stubserver.ApiStubServer

/** Nielsen DCR as the app's config turns it on, on the stand-in's Market Morning, whose preroll is one ad. */
@RunWith(RobolectricTestRunner::class)
class NielsenDcrModuleTest {
    private val server = ApiStubServer().start()

    @After
    fun tearDown() = Host.stop(server)

    private val pauseOnFirstPlay = PauseOnFirstPlay()

    private fun pings() = synchronized(server.nielsenPings) { server.nielsenPings.toList() }

    private fun JsonObject.field(name: String) = get(name)?.jsonPrimitive?.content

    @Test
    fun `a played stream's ad and content sections reach the endpoint under the config's session, and the player's stop completes it`() {
        Host.openPlayer(server, "v-104", false, pauseOnFirstPlay)
        Host.runUntil(stepMillis = 100) { pauseOnFirstPlay.paused && pings().isNotEmpty() }
        val player = GlobalContext.get().getScope(PLAYER_SESSION).get<Player>()
        player.seek(PlaybackPosition.ContentPlaybackPosition(1_500))
        Host.runUntil(stepMillis = 100) { pings().any { it.third.field("section") == "CONTENT" } }
        player.stop()
        Host.runUntil(stepMillis = 100) { pings().any { it.third.field("event") == "COMPLETE" } }

        val payloads = pings().map { it.third }
        // Each section gives its first playhead at once and its last as it closes.
        assertEquals(
            listOf("PLAYHEAD AD ad-b1", "PLAYHEAD CONTENT null", "COMPLETE CONTENT null"),
            payloads.map { "${it.field("event")} ${it.field("section")} ${it.field("adId")}" }.distinct(),
        )
        assertEquals(setOf("travel-tv" to "dcr-session-1"), pings().map { it.first to it.second }.toSet())
        assertEquals(1, payloads.map { it.field("firstPartyId") }.toSet().size)
        // The config's session is new on this device: its EMM ping goes out once.
        assertEquals(listOf("session=dcr-session-1"), server.emmPings)
    }
}

/*
 * Plays a video through the app's player against an ApiStubServer with consent stored in shared
 * preferences, then checks the ad flow end to end. It checks the impression beacon the server
 * records, the fields of the single playback request, the decoded nonce, and the ad telemetry
 * logged through Timber. A Timber tree collects messages tagged AdTechSdkEvent into a list guarded
 * by its own lock, so it can append while the test thread reads. The tree and the server are
 * removed after each test.
 */
package com.veltavo.tve.di.modules

import android.content.Context
import com.veltavo.luna.LunaClient
import com.veltavo.player.common.events.EventConsumer
import com.veltavo.player.common.events.OverlayEvents
import com.veltavo.player.common.plugin.PlayerPlugin
import com.veltavo.player.common.plugin.PlayerPluginInstance
import com.veltavo.tve.Host
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubserver.ApiStubServer
import timber.log.Timber
import java.util.Base64

/** The ad SDK that the app makes for the player, from the config's adTech section, the session and the consent. */
@RunWith(RobolectricTestRunner::class)
class AdTechModuleTest {
    private val server = ApiStubServer().start()
    private val telemetry = mutableListOf<String>()
    private val tree = object : Timber.Tree() {
        override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
            // Only the first line of each message is kept, with ═ characters trimmed from both
            // ends, so entries compare as plain event names.
            if (tag == "AdTechSdkEvent") synchronized(telemetry) { telemetry += message.substringBefore("\n").trim('═') }
        }
    }

    @After
    fun tearDown() {
        Timber.uproot(tree)
        Host.stop(server)
    }

    @Test
    fun aVideosPrerollPlaysWithItsBeaconsAndTelemetryAfterARequestWithTheSessionConsentAndNonce() {
        val app = RuntimeEnvironment.getApplication()
        // commit writes synchronously, so both values are stored before the player opens. The
        // second file is the package-named default preferences file; its IABTCF_TCString value is
        // expected to come back in privacyGdprConsent.
        app.getSharedPreferences("tve_preferences", Context.MODE_PRIVATE).edit().putStringSet("consented_categories", setOf("C0004")).commit()
        app.getSharedPreferences("${app.packageName}_preferences", Context.MODE_PRIVATE).edit().putString("IABTCF_TCString", "tcf-1").commit()
        Timber.plant(tree)

        Host.openPlayer(server, "v-103", false, object : PlayerPlugin {
            override fun createInstance(playerEvents: EventConsumer, overlayEvents: OverlayEvents) = object : PlayerPluginInstance {}
        })

        try {
            // Polls every 20 ms until the server has a beacon and the linear-ad beacon event has
            // been logged. A timeout is rethrown as an AssertionError that carries the beacons,
            // telemetry and requests seen so far.
            Host.runUntil(stepMillis = 20) { synchronized(server.beacons) { server.beacons.isNotEmpty() } && names().contains("com.ralranex.adtech.linearad.beacon") }
        } catch (e: IllegalStateException) {
            throw AssertionError("beacons ${server.beacons} telemetry ${names()} requests ${server.playbackRequests}", e)
        }
        // Exactly one beacon is expected, for the impression of ad-1.
        assertEquals(listOf("/beacons/impression?ad=ad-1"), synchronized(server.beacons) { server.beacons.toList() })
        val session = GlobalContext.get().get<LunaClient>().sessionManager.session!!
        // single() also asserts that exactly one playback request was made.
        val (videoId, request) = server.playbackRequests.single()
        assertEquals("v-103", videoId)
        // The request fields, read in this order, must hold the session's token and user ID, the
        // TCF string saved above, and the fixed network and player names.
        assertEquals(listOf(session.token, session.userId, "tcf-1", "travel", "androidtv-player"), listOf("sessionId", "userId", "privacyGdprConsent", "networkId", "playerName").map { request.getValue(it).jsonPrimitive.content })
        // The PAL nonce was made under the targeting consent (C0004), which lets PAL keep data.
        val nonce = String(Base64.getUrlDecoder().decode(request.getValue("googlePalNonce").jsonPrimitive.content))
        assertTrue(nonce, nonce.contains(";storage=true;"))
        assertTrue(names().toString(), names().containsAll(listOf("com.ralranex.adtech.adbreak.started", "com.ralranex.adtech.linearad.started")))
    }

    /**
     * Copies the list under the lock, so callers get a snapshot while the tree may still be
     * appending.
     */
    private fun names() = synchronized(telemetry) { telemetry.toList() }
}

/*
 * Builds the Google PAL component from GooglePalProvider's factory, with both its nonce request
 * flow and its enabled flow made from one state flow of sessions. Setting sessions.value therefore
 * changes what the next fetchNonce gives. A nonce's value is URL-safe Base64 of a request string,
 * which the tests decode to check its fields. Dispatchers.Unconfined runs the flows' work on the
 * thread that emits, with no hop to another thread.
 */
package com.veltavo.adtech.googlepal

import com.veltavo.adtech.common.models.DeviceType
import com.veltavo.adtech.core.models.ConsentModel
import com.veltavo.adtech.core.models.SessionModel
import com.veltavo.adtech.core.services.DefaultSharedPreferencesStorageProvider
import com.veltavo.adtech.googlepal.core.createNonceRequestFlow
import com.veltavo.adtech.googlepal.core.createPalEnabledFlow
import com.veltavo.adtech.googlepal.core.toPalAppMetadata
import com.veltavo.adtech.sdk.googlepal.GooglePalPlugin
import com.veltavo.player.common.models.ContentMetadata
import com.veltavo.player.common.models.MediaRepresentationType
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.common.models.StreamMode
import com.veltavo.tve.Host
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubserver.ApiStubServer
import java.util.Base64

/** Google PAL as the SDK makes it: a nonce per playback request while the user may be tracked, and the playback's measurement. */
@RunWith(RobolectricTestRunner::class)
class GooglePalTest {
    private val server = ApiStubServer().start()
    /**
     * This consent, with marketing and data sharing on, is the one under which the first test
     * expects storage=true.
     */
    private val consent = ConsentModel(true, null, marketingEnabled = true, shareData = true, IABTCF = null, US_PRIVACY = null)
    private val sessions = MutableStateFlow<SessionModel?>(SessionModel("session-1", consentModel = consent))
    private val scope = CoroutineScope(Dispatchers.Unconfined)
    private val context = RuntimeEnvironment.getApplication()
    private val component = GooglePalProvider.getFactory().invoke(
        context,
        createNonceRequestFlow(sessions, scope),
        createPalEnabledFlow(sessions, scope, DeviceType.AndroidTv, toPalAppMetadata(null)),
        GooglePalConfig(isAndroidTv = true, isIconSupported = false, googlePalTelemetry = null),
        DefaultSharedPreferencesStorageProvider(context),
        null,
        scope,
    )

    @After
    fun tearDown() = Host.stop(server)

    @Test
    fun aTrackedUserGetsANonceUnderTheirConsentAndTheNoncesPlaybackIsMeasured() {
        val nonce = component.nonceService.fetchNonce().blockingGet()!!.value
        val request = String(Base64.getUrlDecoder().decode(nonce))
        // androidtv comes from DeviceType.AndroidTv and icons=false from isIconSupported = false.
        assertTrue(request, request.startsWith("android-app://${context.packageName};androidtv;icons=false;autoplay=true;storage=true;"))

        val stream = StreamInfo("${server.baseUrl}/media/travel-clip.wav", StreamMode.Vod, MediaRepresentationType.OTHER)
        // The plugin gets the component's measurement service, so this player's playback is
        // counted on the current nonce.
        val player = Host.buildPlayer(stream, listOf(GooglePalPlugin(component.measurementService)))
        player.load(ContentMetadata("travel-clip"))
        val manager = component.nonceService.currentNonce()!!
        // Waits until the clip has played through once, then expects exactly one start.
        Host.runUntil(stepMillis = 20) { manager.playbackEnds == 1 }
        assertEquals(1, manager.playbackStarts)
    }

    @Test
    fun noNonceIsMadeForAUserWhoLimitsAdTrackingAndOneWithoutConsentKeepsNoData() {
        sessions.value = SessionModel("session-2", limitAdTracking = true)
        // A session that limits ad tracking gets no nonce at all.
        assertNull(component.nonceService.fetchNonce().blockingGet())

        sessions.value = SessionModel("session-3")
        val request = String(Base64.getUrlDecoder().decode(component.nonceService.fetchNonce().blockingGet()!!.value))
        // A session with no consent model still gets a nonce, but with storage=false.
        assertTrue(request, request.contains(";storage=false;"))
    }
}

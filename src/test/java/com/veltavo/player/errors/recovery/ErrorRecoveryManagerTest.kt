/*
 * Checks which recovery use case ErrorRecoveryHandler picks for a playback error, and how often a
 * failing stream is retried before its error is reported. The first test plays a missing clip end
 * to end and watches its PlayerErrorEvents. The other tests call evaluateError directly, on the
 * handler taken from the PLAYER_SESSION Koin scope of a freshly built player. The feature configs
 * passed to evaluate decide several of the routes.
 */
package com.veltavo.player.errors.recovery

import android.media.MediaCodec
import androidx.media3.common.Format
import androidx.media3.common.MimeTypes
import androidx.media3.common.ParserException
import androidx.media3.common.PlaybackException
import androidx.media3.exoplayer.audio.AudioSink
import androidx.media3.exoplayer.drm.DrmSession
import androidx.media3.exoplayer.mediacodec.MediaCodecRenderer
import com.veltavo.player.common.core.Player
import com.veltavo.player.common.events.PlaybackStateEvent
import com.veltavo.player.common.models.ContentMetadata
import com.veltavo.player.common.models.ErrorClassification
import com.veltavo.player.common.models.MediaRepresentationType
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.common.models.StreamMode
import com.veltavo.player.errors.recovery.usecases.AudioRouteUseCase
import com.veltavo.player.errors.recovery.usecases.FallbackRecoveryUseCase
import com.veltavo.player.errors.recovery.usecases.LicenseRecoveryUseCase
import com.veltavo.player.errors.recovery.usecases.PlaybackRecoveryUseCase
import com.veltavo.player.errors.recovery.usecases.RendererRecoveryUseCase
import com.veltavo.player.errors.recovery.usecases.StopPlaybackUseCase
import com.veltavo.player.errors.recovery.usecases.StreamSwitchRecoveryUseCase
import com.veltavo.player.featureconfig.FeatureConfig
import com.veltavo.player.ui.core.PLAYER_SESSION
import com.veltavo.tve.Host
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import stubserver.ApiStubServer

/** The player session's error recovery (ErrorRecoveryManager), as the player's event handler asks it. */
@RunWith(RobolectricTestRunner::class)
class ErrorRecoveryManagerTest {
    private val server = ApiStubServer().start()

    @After
    fun tearDown() = Host.stop(server)

    @Test
    fun `a stream that fails is prepared again three times, then its classified error is reported`() {
        // Collects every error event in the order it arrives, whether handled or not.
        val errors = mutableListOf<PlaybackStateEvent.PlayerErrorEvent>()
        val player = Host.buildPlayer(StreamInfo("${server.baseUrl}/media/missing.wav", StreamMode.Vod, MediaRepresentationType.OTHER))
        player.events.playbackStateEventsObservable.ofType(PlaybackStateEvent.PlayerErrorEvent::class.java).subscribe { errors += it }
        player.load(ContentMetadata("missing"))
        // Steps the main looper and the clock 20 ms at a time until an error marked for reporting
        // arrives.
        Host.runUntil(stepMillis = 20) { errors.any { it.shouldBeReported } }
        // Three handled errors stand for the three re-prepares; the fourth is unhandled and ends
        // the sequence.
        assertEquals(listOf(true, true, true, false), errors.map { it.isHandled })
        // The classification comes from the failed load of the clip: TRACK, UNKNOWN for the track
        // type, and HTTP_RESPONSE with status 404.
        assertEquals(ErrorClassification(listOf("ENGINE", "TRACK", "UNKNOWN", "HTTP_RESPONSE"), "404", 404), errors.last().errorClassification)
    }

    /**
     * Kept across calls so that evaluate can destroy the previous player before it builds the next
     * one.
     */
    private var player: Player? = null

    /** The evaluation of a playback error with that cause and code, in a new player's session with the features. */
    private fun evaluate(cause: Throwable, errorCode: Int = 10000, features: List<FeatureConfig> = emptyList()): ErrorRecoveryHandler.ErrorRecoveryEvaluation {
        // A second build while a player exists is refused, as PlayerBuilderTest shows, so the old
        // player goes first. On the first call player is null and nothing happens.
        player?.destroy()
        player = Host.buildPlayer(StreamInfo("${server.baseUrl}/media/travel-clip.wav", StreamMode.Vod, MediaRepresentationType.OTHER), features = features)
        // The handler lives in the session scope, so it is fetched after the new player exists;
        // that way it is the handler of that session.
        val handler = GlobalContext.get().getScope(PLAYER_SESSION).get<ErrorRecoveryHandler>()
        // The PlaybackException's own code is 0. The event's errorCode, 10000 by default, is the
        // one the routes below depend on, as 10600 against 40011 shows.
        return handler.evaluateError(PlaybackStateEvent.PlayerErrorEvent(errorCode, PlaybackException("failed", cause, 0)))
    }

    @Test
    fun `decoder and DRM errors take their routes by the mime type, the error code and the config`() {
        // A decoder for H.265 video that fails to initialise.
        val video = MediaCodecRenderer.DecoderInitializationException(
            Format.Builder().setSampleMimeType(MimeTypes.VIDEO_H265).build(), null, false, 0,
        )
        assertTrue(evaluate(video).errorRecovery is RendererRecoveryUseCase)
        // With player_enable_fallback_recovery set to "true", the same error goes to
        // FallbackRecoveryUseCase instead.
        assertTrue(evaluate(video, features = listOf(FeatureConfig("player_enable_fallback_recovery", "true"))).errorRecovery is FallbackRecoveryUseCase)

        val drm = DrmSession.DrmSessionException(IllegalStateException(), PlaybackException.ERROR_CODE_DRM_SYSTEM_ERROR)
        // A JSON config that enables recovery and lists 10600 as recoverable.
        val recovery = FeatureConfig("player_config_error_recovery", """{"enabled":true,"recoverableErrorCodes":[10600]}""")
        // With this config, code 10600 switches streams and code 40011 goes to licence recovery.
        // Without the config, 10600 gets no recovery at all.
        assertTrue(evaluate(drm, 10600, listOf(recovery)).errorRecovery is StreamSwitchRecoveryUseCase)
        assertTrue(evaluate(drm, 40011, listOf(recovery)).errorRecovery is LicenseRecoveryUseCase)
        assertNull(evaluate(drm, 10600).errorRecovery)

        // The CryptoException's error code alone picks the route: 1 gets playback recovery and 2
        // gets none.
        assertTrue(evaluate(MediaCodec.CryptoException(1, "key")).errorRecovery is PlaybackRecoveryUseCase)
        assertNull(evaluate(MediaCodec.CryptoException(2, "key")).errorRecovery)
    }

    @Test
    fun `a manifest that cannot be parsed stops playback only when the config says so, and an audio route change is prepared again`() {
        // A malformed manifest gets no recovery by default; only player_enable_stop_recovery set
        // to "true" routes it to StopPlaybackUseCase.
        val manifest = ParserException.createForMalformedManifest("bad", null)
        assertNull(evaluate(manifest).errorRecovery)
        assertTrue(evaluate(manifest, features = listOf(FeatureConfig("player_enable_stop_recovery", "true"))).errorRecovery is StopPlaybackUseCase)

        // An audio sink write failure goes to AudioRouteUseCase, and its event is marked not to be
        // reported.
        val audio = evaluate(AudioSink.WriteException(0, Format.Builder().build(), false))
        assertTrue(audio.errorRecovery is AudioRouteUseCase)
        assertEquals(false, audio.errorEvent.shouldBeReported)
    }
}

/*
 * Checks how PlayerMediaDrmCallback answers Widevine key requests against a local ApiStubServer:
 * it returns a licence on success, or throws a MediaDrmCallbackException whose cause names the
 * failure. callback() builds each callback, and failure() unwraps the cause of a failed request.
 * The server starts with each test instance, and Host.stop after each test closes it, stops Koin
 * and restarts RxJava's schedulers.
 */
package com.veltavo.player.drm

import androidx.media3.common.C
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.drm.ExoMediaDrm
import androidx.media3.exoplayer.drm.HttpMediaDrmCallback
import androidx.media3.exoplayer.drm.MediaDrmCallbackException
import com.veltavo.player.common.models.DrmSchema
import com.veltavo.player.common.models.ExpirationReason
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.tve.Host
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.ApiStubServer

@RunWith(RobolectricTestRunner::class)
class PlayerMediaDrmCallbackTest {
    private val server = ApiStubServer().start()

    @After
    fun tearDown() = Host.stop(server)

    /**
     * The same URL goes into both the DrmInfo and the wrapped HttpMediaDrmCallback, so a request
     * from either path reaches the stub server. When expiration is left null, the DrmInfo has no
     * expiration reason.
     */
    private fun callback(token: String?, expiration: ExpirationReason? = null) = "${server.baseUrl}/drm/license".let { url ->
        PlayerMediaDrmCallback(
            StreamInfo.DrmInfo(token = token, licenseServerUrl = url, isMultiSession = false,
                schema = DrmSchema.WIDEVINE, expirationReason = expiration),
            HttpMediaDrmCallback(url, DefaultHttpDataSource.Factory()),
            OkHttpClient(),
        )
    }

    /**
     * Only the request type varies between tests; the payload bytes and the empty licence URL stay
     * fixed.
     */
    private fun keyRequest(type: Int = ExoMediaDrm.KeyRequest.REQUEST_TYPE_INITIAL) =
        ExoMediaDrm.KeyRequest("key request".toByteArray(), "", type)

    /**
     * Returns the cause wrapped in a MediaDrmCallbackException; any other exception passes through
     * unchanged. A block that completes fails the test. fail is a Java void method, so Kotlin
     * still needs the throw to end a function that must return a Throwable.
     */
    private fun failure(block: () -> Unit): Throwable {
        try {
            block()
        } catch (e: MediaDrmCallbackException) {
            return e.cause!!
        }
        fail("no failure")
        throw AssertionError()
    }

    @Test
    fun `an entitled token gets the licence that the server gives for the key request`() {
        val licence = callback("drm-token-1").executeKeyRequest(C.WIDEVINE_UUID, keyRequest())
        // The licence is expected to start with the 8 bytes "licence:" and then carry 32 more
        // bytes, 40 in all.
        assertEquals("licence:", String(licence.copyOfRange(0, 8)))
        assertEquals(8 + 32, licence.size)
    }

    @Test
    fun `refused and failed licence requests map to their causes`() {
        val refused = failure { callback("unknown").executeKeyRequest(C.WIDEVINE_UUID, keyRequest()) }
        // The second check keeps a plain refusal apart from a revocation.
        assertTrue(refused is DrmHttpException && refused !is DeviceRevokedException)
        assertEquals(403, (refused as DrmHttpException).httpErrorContext.statusCode)

        val revoked = failure { callback("drm-token-revoked").executeKeyRequest(C.WIDEVINE_UUID, keyRequest()) }
        assertTrue(revoked is DeviceRevokedException)

        // A renewal for a lapsed entitlement fails before any request, though the token is good.
        val lapsed = failure {
            callback("drm-token-1", ExpirationReason.ENTITLEMENT)
                .executeKeyRequest(C.WIDEVINE_UUID, keyRequest(ExoMediaDrm.KeyRequest.REQUEST_TYPE_RENEWAL))
        }
        assertTrue(lapsed is NotEntitledException)

        // Once the server is closed, the next request cannot connect, and the callback is expected
        // to report that as a NetworkException.
        server.close()
        val offline = failure { callback("drm-token-1").executeKeyRequest(C.WIDEVINE_UUID, keyRequest()) }
        assertTrue(offline is NetworkException)
    }
}

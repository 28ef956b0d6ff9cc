/*
 * Checks PlaybackErrorClassifier.classifyPlaybackError. It turns a PlaybackException, together
 * with the NetworkLoadErrorEvent of the failed load when there is one, into an ErrorClassification
 * of categories, a code and an optional HTTP status. Licence failures are built in the nested
 * shape the player reports, so the DrmHttpException sits under a DrmSessionException and a
 * MediaDrmCallbackException. One test switches classification off through the shared
 * FeatureConfig2 instance, so tearDown puts a default one back. tearDown also calls Host.stop with
 * no server to stop Koin and restart RxJava's schedulers.
 */
package com.veltavo.player.errors

import android.net.Uri
import androidx.media3.common.PlaybackException
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.HttpDataSource.InvalidResponseCodeException
import androidx.media3.exoplayer.drm.DrmSession
import androidx.media3.exoplayer.drm.MediaDrmCallbackException
import com.veltavo.player.common.events.NetworkEvent
import com.veltavo.player.common.models.ErrorClassification
import com.veltavo.player.common.models.HTTPErrorContext
import com.veltavo.player.common.models.NetworkRequestDataType
import com.veltavo.player.common.models.NetworkRequestTrackType
import com.veltavo.player.drm.DeviceRevokedException
import com.veltavo.player.drm.DrmHttpException
import com.veltavo.player.featureconfig.FeatureConfig2
import com.veltavo.tve.Host
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.IOException
import java.net.ConnectException
import java.net.NoRouteToHostException

@RunWith(RobolectricTestRunner::class)
class PlaybackErrorClassifierTest {
    /**
     * This DataSpec only fills the exceptions' constructors; no request is ever made to it.
     */
    private val dataSpec = DataSpec(Uri.parse("http://127.0.0.1/stream.mpd"))

    @After
    fun tearDown() {
        FeatureConfig2.instance = FeatureConfig2()
        Host.stop(null)
    }

    /** The shape in which the player reports a licence request that the DRM callback failed. */
    private fun licenceFailure(cause: DrmHttpException) = PlaybackException(
        "drm", DrmSession.DrmSessionException(MediaDrmCallbackException(dataSpec, dataSpec.uri, emptyMap(), 0, cause), 0),
        PlaybackException.ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED,
    )

    /**
     * The 1 and the empty header map stay fixed. As the expected results show, the data type and
     * track type choose the categories after ENGINE: MANIFEST gives MANIFEST, and MEDIA with VIDEO
     * gives TRACK VIDEO.
     */
    private fun loadError(dataType: NetworkRequestDataType, trackType: NetworkRequestTrackType, error: IOException) =
        NetworkEvent.NetworkLoadErrorEvent(1, dataType, trackType, "127.0.0.1", emptyMap(), error)

    /**
     * Splits on single spaces, so "ENGINE DRM LICENSE HTTP_RESPONSE" becomes four entries; the
     * status stays null unless one is given.
     */
    private fun classification(categories: String, code: String?, status: Int? = null) =
        ErrorClassification(categories.split(" "), code, status)

    @Test
    fun `a refused licence is a DRM licence error, named by the revocation or else by its HTTP status`() {
        val context = HTTPErrorContext(403, "http://127.0.0.1/drm/license", "{}")

        // A revocation gets the code DRM_LICENSE_DEVICE_REVOKED and no status, even though its
        // context holds 403.
        assertEquals(
            classification("ENGINE DRM LICENSE HTTP_RESPONSE", "DRM_LICENSE_DEVICE_REVOKED"),
            PlaybackErrorClassifier.classifyPlaybackError(licenceFailure(DeviceRevokedException("revoked", context)), null),
        )
        // A plain refusal falls back to its status, giving the code "403" and an httpStatus of
        // 403.
        assertEquals(
            classification("ENGINE DRM LICENSE HTTP_RESPONSE", "403", 403),
            PlaybackErrorClassifier.classifyPlaybackError(licenceFailure(DrmHttpException("refused", context)), null),
        )
    }

    @Test
    fun `a failed load is filed under what it loaded, then by its HTTP status or its network failure`() {
        val notFound = InvalidResponseCodeException(404, "Not Found", null, emptyMap(), dataSpec, ByteArray(0))
        // A 404 on the manifest takes both its code and its status from the response code.
        assertEquals(
            classification("ENGINE MANIFEST HTTP_RESPONSE", "404", 404),
            PlaybackErrorClassifier.classifyPlaybackError(
                PlaybackException("load", notFound, PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS),
                loadError(NetworkRequestDataType.MANIFEST, NetworkRequestTrackType.OTHER, notFound),
            ),
        )

        // The player's timeout code wins over a refused connection.
        val refused = ConnectException("refused")
        // The load event wraps the ConnectException in a plain IOException; no response came back,
        // so the expected result carries no status.
        assertEquals(
            classification("ENGINE TRACK VIDEO HTTP_RESPONSE", "HTTP_RESPONSE_TIMED_OUT"),
            PlaybackErrorClassifier.classifyPlaybackError(
                PlaybackException("load", refused, PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT),
                loadError(NetworkRequestDataType.MEDIA, NetworkRequestTrackType.VIDEO, IOException(refused)),
            ),
        )

        // No route to the host is a socket failure of its own kind.
        val noRoute = NoRouteToHostException("no route")
        // Here the category is HTTP_REQUEST rather than HTTP_RESPONSE, and MEDIA_INITIALIZATION
        // with AUDIO still files under TRACK AUDIO. The player's code is unspecified, so the code
        // comes from the cause.
        assertEquals(
            classification("ENGINE TRACK AUDIO HTTP_REQUEST", "HTTP_REQUEST_ROUTING_FAILURE"),
            PlaybackErrorClassifier.classifyPlaybackError(
                PlaybackException("load", noRoute, PlaybackException.ERROR_CODE_IO_UNSPECIFIED),
                loadError(NetworkRequestDataType.MEDIA_INITIALIZATION, NetworkRequestTrackType.AUDIO, IOException(noRoute)),
            ),
        )
    }

    @Test
    fun `an error without its load is of unknown source, and none is classified while classification is off`() {
        // This error has no cause and no load event, so its source category is UNKNOWN and its
        // code is a name rather than a number.
        val badStatus = PlaybackException("status", null, PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS)
        assertEquals(
            classification("ENGINE UNKNOWN HTTP_RESPONSE", "HTTP_RESPONSE_INVALID_STATUS"),
            PlaybackErrorClassifier.classifyPlaybackError(badStatus, null),
        )

        // Once the shared instance is replaced with disabled settings, the same call returns null;
        // tearDown restores a default instance for later tests.
        FeatureConfig2.instance = FeatureConfig2(FeatureConfig2.Settings(isEnabled = false))
        assertNull(PlaybackErrorClassifier.classifyPlaybackError(badStatus, null))
    }
}

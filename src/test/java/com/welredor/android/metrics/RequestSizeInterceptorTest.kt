/*
 * Checks the request size interceptor by posting through OkHttp to the stub server. A second
 * network interceptor logs the marker header that is still present once the request size
 * interceptor has run.
 */
package com.welredor.android.metrics

import com.veltavo.tve.Host
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import stubserver.ApiStubServer

class RequestSizeInterceptorTest {
    private val server = ApiStubServer().start()
    private val metrics = RecordingMetrics()
    private val sentHeaders = ArrayList<String?>()
    /**
     * Added after RequestSizeInterceptor, so it sees the request as it goes out, after the marker
     * header could have been removed.
     */
    private val client = OkHttpClient.Builder()
        .addNetworkInterceptor(RequestSizeInterceptor(metrics))
        .addNetworkInterceptor { chain -> chain.proceed(chain.request().also { sentHeaders.add(it.header("TrackRequestSizeMetric")) }) }
        .build()

    @After
    fun tearDown() = Host.stop(server)

    private fun post(marker: String?) {
        val request = Request.Builder().url("${server.baseUrl}/segments/events")
            .post("[]".toRequestBody("application/json".toMediaType()))
            .apply { marker?.let { header("TrackRequestSizeMetric", it) } }
            .build()
        client.newCall(request).execute().close()
    }

    @Test
    fun `a marked request's size is recorded under the marker's name, and the marker is not sent`() {
        post("sdk_events_request_bytes")
        post(null)

        // The body "[]" is 2 bytes, hence 2.0; the unmarked request adds no metric, and neither
        // request left with the header.
        assertEquals(listOf(Metric("sdk_events_request_bytes", 2.0)), metrics.metrics)
        assertEquals(listOf<String?>(null, null), sentHeaders)
    }
}

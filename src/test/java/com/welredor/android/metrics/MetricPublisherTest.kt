/*
 * Tests MetricPublisher draining MetricDao to the metrics endpoint. The config caps batches at two
 * with no delay, and the helper publishes until the DAO is empty. The server keeps each received
 * batch as JSON. The test checks how batches are split per user, the context fields they share,
 * and that no timestamp is sent.
 */
package com.welredor.android.metrics

import com.welredor.android.sdkApi
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.veltavo.tve.Host
import com.welredor.android.common.moshi.DateAdapter
import com.welredor.android.config.ConfigProvider
import com.welredor.android.config.api.model.SdkConfiguration
import com.welredor.android.context.PlatformInfo
import com.welredor.android.context.PlatformProvider
import com.welredor.android.logging.TimberLogger
import com.welredor.android.metrics.api.MetricApi
import com.welredor.android.metrics.db.MetricDao
import com.welredor.android.network.NetworkErrorHandler
import io.reactivex.Observable
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubserver.ApiStubServer
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class MetricPublisherTest {
    private val server = ApiStubServer().start()
    private val moshi = Moshi.Builder().add(DateAdapter).add(KotlinJsonAdapterFactory()).build()
    private val dao = MetricDao(RuntimeEnvironment.getApplication(), moshi)

    @After
    fun tearDown() {
        Host.stop(server)
        dao.close()
    }

    private fun publish(baseUrl: String) {
        val publishing = MetricPublisher(
            sdkApi<MetricApi>(baseUrl, moshi),
            dao, NetworkErrorHandler(TimberLogger(), retries = 0), TimberLogger(),
            object : ConfigProvider {
                override fun observeConfiguration() =
                    Observable.just(SdkConfiguration(cacheExpirySeconds = 60, metricBatchSizeLimit = 2, metricBatchDelaySeconds = 0))
            },
            false, PlatformProvider(PlatformInfo("androidtv")),
        ).publishUnpublishedMetrics().subscribe()
        // Runs until every stored metric has been removed, whether it was taken or refused.
        Host.runUntil { dao.count() == 0 }
        publishing.dispose()
    }

    /**
     * Every metric is stored with 3 and 1, which reappear in the context as totalEvents and
     * totalSegments. Each also gets a value of 1.0 and a date at 9,000 ms.
     */
    private fun store(userId: String, name: String) = dao.insertMetric(3, 1, userId, name, 1.0, emptyMap(), Date(9_000))

    @Test
    fun `stored metrics go up per context in batches, without their times, and are removed once taken or refused`() {
        listOf("a", "b", "c").forEach { store("user-1", it) }
        // A metric with an empty user id goes up alone as its own batch. The empty-named metric on
        // the next line never reaches the server.
        store("", "d")
        store("user-2", "")
        publish("${server.baseUrl}/segments/")

        assertEquals(0, dao.count())
        assertEquals(
            listOf(listOf("a", "b"), listOf("c"), listOf("d")),
            server.metricBatches.map { batch -> batch.getValue("metrics").jsonArray.map { it.jsonObject.getValue("name").jsonPrimitive.content } }
                .sortedBy { it.first() },
        )
        val context = server.metricBatches.first().getValue("context").jsonObject
        assertEquals(listOf("androidtv", "3", "1"), listOf("platform", "totalEvents", "totalSegments").map { context.getValue(it).jsonPrimitive.content })
        // The sent metric has no timestamp key at all.
        assertEquals(null, server.metricBatches.first().getValue("metrics").jsonArray.first().jsonObject["timestamp"])
    }
}

/*
 * Tests EventPublisher over a real EventDao. Events are inserted, publishPendingEvents sends them
 * through Retrofit to ApiStubServer, and each row's status is read back with raw SQL. The config
 * asks for batches of two with no publish delay. RecordingMetrics counters tell the helper when
 * publishing has settled. The DAO and the API share one Moshi instance that includes DateAdapter.
 */
package com.welredor.android.event

import com.welredor.android.sdkApi
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.veltavo.tve.Host
import com.welredor.android.common.moshi.DateAdapter
import com.welredor.android.config.ConfigProvider
import com.welredor.android.config.api.model.SdkConfiguration
import com.welredor.android.event.api.EventApi
import com.welredor.android.event.db.EventDao
import com.welredor.android.event.db.model.EventEntity
import com.welredor.android.logging.TimberLogger
import com.welredor.android.metrics.RecordingMetrics
import com.welredor.android.network.NetworkErrorHandler
import io.reactivex.Observable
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
class EventPublisherTest {
    private val server = ApiStubServer().start()
    private val moshi = Moshi.Builder().add(DateAdapter).add(KotlinJsonAdapterFactory()).build()
    private val logger = TimberLogger()
    private val dao = EventDao(RuntimeEnvironment.getApplication(), moshi)
    private val metrics = RecordingMetrics()
    private val config = object : ConfigProvider {
        override fun observeConfiguration() =
            Observable.just(SdkConfiguration(cacheExpirySeconds = 60, eventBatchSize = 2, eventPublishDelaySeconds = 0))
    }

    @After
    fun tearDown() {
        Host.stop(server)
        dao.close()
    }

    /**
     * Builds a new publisher per call so a test can aim it at another base URL. The dao, metrics
     * and config are shared.
     */
    private fun publisher(baseUrl: String) = EventPublisher(
        sdkApi<EventApi>(baseUrl, moshi),
        dao, NetworkErrorHandler(logger), metrics, logger, config,
    )

    private fun event(name: String) =
        EventEntity("user-1", name, Date(1_000), "session-1", "view-1", listOf("7"), mapOf("page" to "home"))

    /** Publishes until no event waits, and gives each event's name and status. */
    private fun publishAll(baseUrl: String, vararg events: EventEntity): List<Pair<String, String>> {
        // Clears earlier records, since the wait below compares cumulative totals against this
        // call's events only.
        metrics.metrics.clear()
        dao.insertEvents(events.toList())
        val publishing = publisher(baseUrl).publishPendingEvents().subscribe()
        // Stops once released events reach the inserted count and either no row is UNPUBLISHED or
        // a failure was counted. For three events in batches of two, released totals of 2 and 1
        // add up to 3.
        Host.runUntil {
            metrics.total("sdk_events_released_total") >= events.size &&
                (statuses().none { it.second == "UNPUBLISHED" } || metrics.total("sdk_events_failed_total") > 0)
        }
        publishing.dispose()
        return statuses()
    }

    /**
     * Gives name and status pairs in insertion order, by id, from a raw query on the DAO's
     * database.
     */
    private fun statuses() = dao.readableDatabase.rawQuery("SELECT name, status FROM event ORDER BY id", null).use { cursor ->
        generateSequence { if (cursor.moveToNext()) cursor.getString(0) to cursor.getString(1) else null }.toList()
    }

    @Test
    fun `events go up in batches, each marked with the API's answer for it`() {
        val statuses = publishAll("${server.baseUrl}/segments/", event("play"), event(""), event("pause"))

        // The empty-named event ends up INVALID and the other two PUBLISHED. Only play and pause
        // reach the server.
        assertEquals(listOf("play" to "PUBLISHED", "" to "INVALID", "pause" to "PUBLISHED"), statuses)
        assertEquals(listOf("play", "pause"), server.segmentEvents.map { it.getValue("eventName").jsonPrimitive.content })
        // One released value is recorded per batch: 2 for the first batch and 1 for the second.
        assertEquals(listOf(2.0, 1.0), metrics.metrics.filter { it.name == "sdk_events_released_total" }.map { it.value })
    }

    @Test
    fun `a refused batch is invalid, and one that can't be sent waits for another try`() {
        // Sent to the identify endpoint, which refuses a list with 400.
        assertEquals(listOf("play" to "INVALID"), publishAll("${server.baseUrl}/segments/identify/", event("play")))

        // A server that is started and then closed, so its base URL refuses connections.
        val closed = ApiStubServer().start().also { it.close() }
        // Removes the row from the first half so statuses shows only the new event.
        dao.writableDatabase.delete("event", null, null)
        assertEquals(listOf("pause" to "UNPUBLISHED"), publishAll("${closed.baseUrl}/segments/", event("pause")))
        // publishAll cleared the metrics, so exactly one failure value is present and it equals 1.
        // The event stays UNPUBLISHED for a later try.
        assertEquals(1.0, metrics.metrics.single { it.name == "sdk_events_failed_total" }.value, 0.0)
    }
}

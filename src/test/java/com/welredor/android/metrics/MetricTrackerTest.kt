/*
 * Checks how the metric tracker samples, stores and counts metrics. It uses real event and metric
 * DAOs on Robolectric, and holds the stored chances in memory. The IO scheduler is swapped for a
 * trampoline, so each step finishes before the next. Each test builds its own tracker from a fixed
 * configuration, a chance supplier that logs every draw, and a clock fixed at 7,000 ms. The first
 * test records through publishMetrics and reads the stored rows back. The second calls
 * persistMetric and getMetricChance directly.
 */
package com.welredor.android.metrics

import android.content.Context
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.welredor.android.common.FetchTimeRepository
import com.welredor.android.config.ConfigProvider
import com.welredor.android.config.api.model.SdkConfiguration
import com.welredor.android.context.ClientContext
import com.welredor.android.engine.model.QueryState
import com.welredor.android.errorreporting.ErrorReporter
import com.welredor.android.event.db.EventDao
import com.welredor.android.event.db.model.EventEntity
import com.welredor.android.identify.UserIdStorage
import com.welredor.android.logging.TimberLogger
import com.welredor.android.metrics.db.MetricDao
import com.veltavo.tve.Host
import io.reactivex.Observable
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class MetricTrackerTest {
    private val context = RuntimeEnvironment.getApplication()
    private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
    private val logger = TimberLogger()
    private val eventDao = EventDao(context, moshi)
    private val metricDao = MetricDao(context, moshi)
    private val userIds = UserIdStorage(context.getSharedPreferences("segments", Context.MODE_PRIVATE)).apply { save("user-1") }
    private val queryStates = BehaviorSubject.create<Map<String, QueryState>>()
    private val sdkMetrics = SdkMetricsHolder()
    private var nextChance = 1
    private val chanceDrawn = ArrayList<Int>()

    /**
     * An in-memory FetchTimeRepository: get returns whatever store or a direct write to value last
     * set, and rawValue is that value's toString, or null while empty.
     */
    private class Stored<T>(var value: T?) : FetchTimeRepository<T> {
        override fun get() = value
        override fun store(value: T?) {
            this.value = value
        }
        override fun rawValue() = value?.toString()
    }

    /**
     * Starts empty, so a user's first getMetricChance has to draw from the supplier; later calls
     * for that user find the stored pair instead.
     */
    private val metricChance = Stored<Pair<String, Int>>(null)
    private val stateSyncChance = Stored<Int>(null)

    init {
        // The tracker reads the user's chance and stores metrics on the IO threads; here they run in turn.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
    }

    @After
    fun tearDown() {
        // Removes the trampoline handler set in init, so later test classes get the real IO
        // scheduler back.
        RxJavaPlugins.reset()
        Host.stop(null)
        eventDao.close()
        metricDao.close()
    }

    /**
     * The chance supplier returns nextChance and appends it to chanceDrawn, so a test can count
     * the draws; the clock always answers Date(7_000).
     */
    private fun tracker(config: SdkConfiguration) = MetricTracker(
        queryStates,
        object : ConfigProvider {
            override fun observeConfiguration() = Observable.just(config)
        },
        userIds, metricChance, stateSyncChance, eventDao, metricDao, ClientContext(userIds), ErrorReporter(logger), logger,
        sdkMetrics, { nextChance.also { chanceDrawn.add(it) } }, { Date(7_000) },
    )

    /**
     * Flattens every unpublished metric context into "userId/totalEvents/totalSegments/name"
     * strings, e.g. "user-1/1/1/sdk_heap_memory_bytes_used" for one stored event and one true
     * query.
     */
    private fun storedNames() = metricDao.unpublishedMetric().blockingFirst()
        .flatMap { context -> metricDao.metricsFor(context.id).blockingFirst().map { "${context.userId}/${context.totalEvents}/${context.totalSegments}/${it.name}" } }

    @Test
    fun `a sampled user's metrics are stored under the user and the SDK's counts, up to the cap, and update the SDK metrics`() {
        // One stored event and one true query state out of two give the stored contexts their
        // counts of 1 and 1.
        eventDao.insertEvents(listOf(EventEntity("user-1", "play", Date(1), "s", null, emptyList(), emptyMap())))
        queryStates.onNext(mapOf("1" to QueryState.StateSyncQueryState(true), "2" to QueryState.StateSyncQueryState(false)))
        val tracker = tracker(SdkConfiguration(cacheExpirySeconds = 60, metricSamplingChance = 1, maxMetricCount = 2))
        val publishing = tracker.publishMetrics().subscribe()

        // With maxMetricCount 2, only the first two records are stored: the events batch size
        // metric is missing from the expected names.
        tracker.record(Metric.initialisationTaskDuration(1_500))
        tracker.record(Metric.heapMemoryBytes(10))
        tracker.record(Metric.eventsBatchSize(3))
        publishing.dispose()

        assertEquals(listOf("user-1/1/1/sdk_initialisation_task_duration_seconds", "user-1/1/1/sdk_heap_memory_bytes_used"), storedNames())
        // The 1_500 in the expected SDK metrics comes from the initialisation metric recorded
        // above, beside the counts of 1.
        assertEquals(SdkMetrics(SdkState.Running, 1_500, null, 1, 1), sdkMetrics.sdkMetrics.blockingFirst())
    }

    @Test
    fun `the sampling keeps a metric by the user's chance, or by the state-sync chance below the max, and keeps one chance per user`() {
        val config = SdkConfiguration(cacheExpirySeconds = 60, metricSamplingChance = 1, metricSamplingMaxChance = 10, stateSyncSamplingChance = 10)
        val tracker = tracker(config)
        // Sets the stored state-sync chance, persists one metric with the given chance, and
        // reports whether the row count grew.
        fun kept(chance: Int, stateSync: Int?): Boolean {
            stateSyncChance.value = stateSync
            val before = metricDao.count()
            tracker.persistMetric(Metric.heapMemoryBytes(1), chance, 0, 0, config).blockingAwait()
            return metricDao.count() > before
        }
        // Traced against the config: chance 1 equals the sampling chance and is kept. Chance 10
        // with state-sync 10 is kept, but with state-sync 11 it is not. Chance 11 is over the max
        // of 10 and is dropped even with a state-sync chance. Chance 5 without one is dropped.
        assertEquals(
            listOf(true, true, false, false, false),
            listOf(kept(1, null), kept(10, 10), kept(10, 11), kept(11, 1), kept(5, null)),
        )

        // The first call for user-1 draws 42 and stores it. The second returns 42 although the
        // supplier now gives 7. user-2 draws 7, so chanceDrawn holds exactly two draws.
        nextChance = 42
        assertEquals(42, tracker.getMetricChance("user-1").blockingGet())
        nextChance = 7
        assertEquals(42, tracker.getMetricChance("user-1").blockingGet())
        assertEquals(7, tracker.getMetricChance("user-2").blockingGet())
        assertEquals(listOf(42, 7), chanceDrawn)
    }
}

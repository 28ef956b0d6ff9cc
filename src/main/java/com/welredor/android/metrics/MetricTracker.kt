/*
 * Records SDK metrics in memory and persists a per-user sample of them. record updates the shared
 * SdkMetrics through metricUpdater and pushes the metric onto a subject. Once publishMetrics is
 * subscribed, it joins each pushed metric with the latest configuration, the user's stored chance,
 * the event count and the active query count, copies the counts into SdkMetrics, and persists the
 * metric if sampling and the store cap allow. A metric pushed before publishMetrics is subscribed,
 * or before the configuration, chance and event count have each emitted, is never persisted.
 */
package com.welredor.android.metrics

import android.os.Looper
import android.os.SystemClock
import arrow.core.None
import arrow.core.Some
import arrow.core.Tuple5
import arrow.core.toOption
import com.welredor.android.common.FetchTimeRepository
import com.welredor.android.config.ConfigProvider
import com.welredor.android.config.api.model.SdkConfiguration
import com.welredor.android.context.ClientContext
import com.welredor.android.engine.model.QueryState
import com.welredor.android.errorreporting.ErrorReporter
import com.welredor.android.event.db.EventDao
import com.welredor.android.identify.UserIdProvider
import com.welredor.android.logging.Logger
import com.welredor.android.metrics.db.MetricDao
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.Date

@Suppress("LongParameterList")
internal class MetricTracker(
    private val queryStatesObservable: Observable<Map<String, QueryState>>,
    private val configProvider: ConfigProvider,
    private val userIdProvider: UserIdProvider,
    private val metricChanceRepository: FetchTimeRepository<Pair<String, Int>>,
    private val stateSyncChanceRepository: FetchTimeRepository<Int>,
    private val eventDao: EventDao,
    private val metricDao: MetricDao,
    private val clientContext: ClientContext,
    private val errorReporter: ErrorReporter,
    private val logger: Logger,
    private val metricUpdater: SdkMetricsUpdater,
    private val randomNumberFrom1To100GeneratorFunc: () -> Int,
    private val currentDateFunc: () -> Date
) : MetricReporter {

    /**
     * A PublishSubject does not replay, so metrics recorded with no subscriber reach only
     * SdkMetrics.
     */
    private val metricPublishSubject = PublishSubject.create<Metric>()

    private fun applyMetricUpdate(metric: Metric, current: SdkMetrics): SdkMetrics? =
        current.mapMetricToSdkMetrics(metric)

    private fun fetchMetricChance(it: String) = getMetricChance(it)

    /**
     * mapMetricToSdkMetrics yields null for every name it doesn't handle.
     */
    override fun record(metric: Metric) {
        metricUpdater.update { old: SdkMetrics -> applyMetricUpdate(metric, old) }

        @Suppress("SynchronizeOnThis")
        synchronized(metricPublishSubject) {
            metricPublishSubject.onNext(metric)
        }
    }

    /**
     * Latency is in milliseconds from the monotonic elapsedRealtime clock. If func throws, no
     * metric is recorded because also is never reached.
     */
    override fun <T> measure(func: () -> T, create: (Long) -> Metric): T {
        val start = SystemClock.elapsedRealtime()
        return func().also {
            val latency = SystemClock.elapsedRealtime() - start
            record(create(latency))
        }
    }

    /**
     * used is the bytes occupied within the heap currently allocated, not within the maximum heap.
     */
    override fun recordMemoryUsage() {
        val runtime = Runtime.getRuntime()

        val used = runtime.totalMemory() - runtime.freeMemory()

        record(Metric.heapMemoryBytes(used))
        // This is a fraction of the maximum heap the runtime may grow to. For example, 30 MB
        // used of a 120 MB maximum gives 0.25.
        record(Metric.heapMemoryLimitFraction(used.toDouble() / runtime.maxMemory().toDouble()))
    }

    override fun <T> measureNamed(name: BridgeFunction, func: () -> T): T {
        val start = SystemClock.elapsedRealtime()
        return func().also {
            val latency = SystemClock.elapsedRealtime() - start
            // The last argument is true only on the main thread. On a thread without a Looper,
            // myLooper() is null and the value is false.
            record(Metric.functionCall(name, latency, Looper.myLooper() == Looper.getMainLooper()))
        }
    }

    /**
     * toLong truncates, so 1.2345 seconds becomes 1234 ms.
     */
    val Double.asMilliseconds: Long get() = (this * 1000).toLong()

    fun getMetricChance(
        userId: String
    ): Single<Int> =
        Single
            .fromCallable {
                fetchOrLoadChance(userId)
            }
            .subscribeOn(Schedulers.io())

    private fun fetchOrLoadChance(userId: String): Int {
        // Make or retrieve a metric chance for this userId.
        // If the stored value belongs to another userId, overwrite it with a new value.

        val storedChance = metricChanceRepository.get()
            // is there an existing chance for this userId?
            .toOption()
            .filter { it.first == userId }
            .map { it.second }

        return when (storedChance) {
            // no stored/valid chance value, generate a new chance
            is None -> randomNumberFrom1To100GeneratorFunc().also {
                // store this chance for comparison next time
                metricChanceRepository.store(userId to it)
            }
            is Some -> storedChance.value
        }
    }

    fun persistMetric(
        metric: Metric,
        chance: Int,
        totalSegments: Int,
        totalEvents: Int,
        config: SdkConfiguration
    ): Completable =
        Completable
            .fromAction {
                try {
                    // && binds tighter than ||. With sampling 10, max 50 and state sync 20: chance
                    // 8 persists. Chance 30 persists only if the stored state-sync chance is 20 or
                    // less. A missing state-sync chance counts as Int.MAX_VALUE and never
                    // qualifies.
                    if (
                        chance <= config.metricSamplingChance ||
                        chance <= config.metricSamplingMaxChance &&
                        (stateSyncChanceRepository.get() ?: Int.MAX_VALUE) <= config.stateSyncSamplingChance
                    ) {
                        // Once the store holds maxMetricCount metrics, new metrics are discarded
                        // rather than replacing old ones.
                        if (metricDao.count() < config.maxMetricCount) {
                            metricDao.insertMetric(
                                totalEvents = totalEvents,
                                totalSegments = totalSegments,
                                context = clientContext.get(),
                                name = metric.name,
                                value = metric.value,
                                labels = metric.labels,
                                timestamp = currentDateFunc()
                            )
                        }
                    }
                } catch (e: Throwable) {
                    // Errors are reported and swallowed, so one failed insert does not end
                    // publishMetrics.
                    errorReporter.report("Cannot persist metric", e)
                }
            }.subscribeOn(Schedulers.io())

    private fun countActiveQueries(queryStates: Map<String, QueryState>): Int =
        queryStates.values.count { it.isActive() }

    private fun applyQueryCounts(tuple: Tuple5<Metric, SdkConfiguration, Int, Int, Int>) {
        // The fourth slot is the event count. The fifth is the active query count, which is stored
        // as totalSegments.
        val (_, _, _, totalEvents, totalSegments) = tuple

        metricUpdater.update { it.copy(totalSegments = totalSegments, totalEvents = totalEvents) }
    }

    fun publishMetrics(): Completable {
        val configObservable = configProvider.observeConfiguration()
        // The chance is re-read or regenerated each time the user id changes.
        val chanceObservable = userIdProvider
            .userIdObservable()
            .flatMapSingle(::fetchMetricChance)
        val eventCountObservable = eventDao.countEvents().toObservable()
        // startWith(0) lets metrics through before any query state has emitted. The other sources
        // have no such default.
        val activeQueries = queryStatesObservable.map(::countActiveQueries).startWith(0)

        // Metrics are persisted concurrently through flatMapCompletable. Any error reaching
        // onErrorComplete ends the stream, and later metrics are then no longer persisted.
        return metricPublishSubject
            .withLatestFrom(
                configObservable,
                chanceObservable,
                eventCountObservable,
                activeQueries,
                ::Tuple5
            )
            .doOnNext(::applyQueryCounts)
            .flatMapCompletable(::publishMetricChange)
            .onErrorComplete()
    }

    private fun publishMetricChange(
        tuple: Tuple5<Metric, SdkConfiguration, Int, Int, Int>
    ): Completable {
        // The tuple order differs from persistMetric's parameter order, which lists totalSegments
        // before totalEvents.
        val (metric, config, chance, totalEvents, totalSegments) = tuple
        return persistMetric(metric, chance, totalSegments, totalEvents, config)
    }

    private fun SdkMetrics.mapMetricToSdkMetrics(metric: Metric): SdkMetrics? =
        when {
            // Only the initialisation metric also moves the state to Running.
            metric.name == "sdk_initialisation_task_duration_seconds" -> {
                copy(
                    initialisationTaskDuration = metric.value.asMilliseconds,
                    state = SdkState.Running
                )
            }

            metric.name == "sdk_events_querylanguage_seconds" -> {
                copy(queryLanguageDuration = metric.value.asMilliseconds)
            }

            else -> null
        }
}

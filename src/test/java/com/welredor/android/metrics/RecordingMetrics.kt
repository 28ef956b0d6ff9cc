/*
 * Collects metrics in a synchronized list for tests to inspect; measure and measureNamed only run
 * the function, and memory usage is not recorded.
 */
package com.welredor.android.metrics

import com.welredor.android.metrics.BridgeFunction
import java.util.Collections

/** Keeps every metric recorded, for the tests to read. */
internal class RecordingMetrics : MetricReporter {
    val metrics: MutableList<Metric> = Collections.synchronizedList(ArrayList())

    /**
     * Iterating a synchronized list needs its lock held, so filtering and summing happen inside
     * synchronized.
     */
    fun total(name: String): Double = synchronized(metrics) { metrics.filter { it.name == name }.sumOf { it.value } }

    override fun record(metric: Metric) {
        metrics.add(metric)
    }

    override fun <T> measure(func: () -> T, create: (Long) -> Metric): T = func()

    override fun recordMemoryUsage() = Unit

    override fun <T> measureNamed(name: BridgeFunction, func: () -> T): T = func()
}

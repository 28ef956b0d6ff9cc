/*
 * Records metrics, including the latency of timed calls and heap usage.
 */
package com.welredor.android.metrics

internal interface MetricReporter {
    fun record(metric: Metric)
    fun <T> measure(func: () -> T, create: (Long) -> Metric): T
    fun recordMemoryUsage()
    fun <T> measureNamed(name: BridgeFunction, func: () -> T): T
}

package com.welredor.android.metrics

import com.welredor.android.metrics.Metric.MetricFactory

internal interface MetricReporter {
    fun record(metric: Metric)
    /**
     * create receives how long func took to run and builds the metric to record.
     */
    fun <T> measure(func: () -> T, create: (Long) -> Metric): T
    fun recordMemoryUsage()
    fun <T> measureNamed(name: MetricFactory, func: () -> T): T
}

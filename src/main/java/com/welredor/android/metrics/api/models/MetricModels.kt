package com.welredor.android.metrics.api.models

import java.util.Date

/** The platform and the SDK's event and segment counts that the metrics were taken under. */
data class MetricContext(val platform: String, val totalEvents: Int, val totalSegments: Int)

data class MetricItem(val name: String, val value: Double, val labels: Map<String, Any?>, val timestamp: Date?)

data class MetricBody(val context: MetricContext, val metrics: List<MetricItem>)

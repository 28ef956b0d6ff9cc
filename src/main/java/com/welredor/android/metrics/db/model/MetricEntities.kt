package com.welredor.android.metrics.db.model

import java.util.Date

/** The user and the SDK's event and segment counts that a group of stored metrics was taken under. */
data class MetricContextEntity(val id: Long, val userId: String, val totalEvents: Int, val totalSegments: Int)

data class MetricEntity(val id: Long, val name: String, val value: Double, val labels: Map<String, Any?>, val timestamp: Date)

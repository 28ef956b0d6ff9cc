package com.welredor.android.event.db.model

import com.welredor.android.common.moshi.DateAdapter
import com.welredor.android.engine.model.Event
import java.util.Date

/**
 * A stored event: its name and time, the user, session and view it belongs to, its segments and
 * properties, and its upload status (UNPUBLISHED until the API has taken or refused it). An
 * EDGE_ONLY destination keeps it off the device.
 */
data class EventEntity(
    val userId: String?,
    val name: String,
    val time: Date,
    val sessionId: String?,
    val viewId: String?,
    val segments: List<String>,
    val properties: Map<String, Any?>,
    val status: String = "UNPUBLISHED",
    val destination: String? = null,
    val id: Long = 0,
)

/** The stored event as the query engine sees it, under its own session. */
internal fun EventEntity.toEvent(): Event = Event(name, properties, DateAdapter.toDateString(time), sessionId.orEmpty(), viewId)

package com.welredor.android.engine.model

/** An event as the query engine sees it: its time as the API's date text, its session and view. */
data class Event(
    val name: String,
    val properties: Map<String, Any?>,
    val time: String,
    val sessionId: String,
    val visitId: String?,
)

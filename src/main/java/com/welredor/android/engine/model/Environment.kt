package com.welredor.android.engine.model

/** What the query script knows of the user beside the events: who, which session, and their data. */
data class Environment(
    val userId: String,
    val sessionId: String,
    val thirdParty: Map<String, List<String>>,
    val segments: Set<String>,
    val lookalike: LookalikeData = emptyMap(),
)

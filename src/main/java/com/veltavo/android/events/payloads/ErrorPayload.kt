package com.veltavo.android.events.payloads

/** An error that a screen showed the user, with the buttons it offered. */
data class ErrorPayload(
    val screenName: String,
    val message: String,
    val error: Throwable?,
    val ctas: List<ErrorCTA>?,
) {
    data class ErrorCTA(val type: String, val label: String)
}

package com.veltavo.player.common.models

/**
 * A player error sorted into categories, most general first, with the code that names it: an
 * error code's name, or an HTTP status as text. Either may be missing.
 */
data class ErrorClassification(
    val categories: List<String>,
    val errorCode: String?,
    val httpStatus: Int? = null,
) {
    /** The categories and the code as one string, as in "engine:track:video::404". */
    val string: String
        get() = categories.joinToString(":") { it.lowercase() } + "::" + (errorCode ?: "unknown").lowercase()

    /**
     * The classification as a number: a million for a refusal of the playback service (as in
     * [com.veltavo.player.common.errors.ErrorCodeMapper]), two million for an engine error, nine
     * million for any other, plus the HTTP status.
     */
    val numeric: Int
        get() = when (categories.firstOrNull()) {
            "PIR" -> 1_000_000
            "ENGINE" -> 2_000_000
            else -> 9_000_000
        } + (httpStatus ?: 0)
}

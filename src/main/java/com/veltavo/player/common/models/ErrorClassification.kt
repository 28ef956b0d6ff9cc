package com.veltavo.player.common.models

/**
 * A player error sorted into categories, most general first, with the code that names it: an
 * error code's name, or an HTTP status as text. Either may be missing.
 */
data class ErrorClassification(
    val categories: List<String>,
    val errorCode: String?,
    val httpStatus: Int? = null,
)

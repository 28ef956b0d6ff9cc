package com.veltavo.player.cast.data

import com.google.gson.Gson
import org.json.JSONObject

/**
 * Builds the complete Cast customData payload by merging the custom data, the connection
 * metadata and the extra custom data into a single JSON object.
 */
internal fun Gson.buildCustomDataJson(
    customData: CastCustomData,
    connectionMetadata: CastConnectionMetadata?,
    extraCustomData: Map<String, Any>
): JSONObject? = toJsonObject(toMap(customData) + toMap(connectionMetadata) + extraCustomData)

private fun Gson.toJsonObject(value: Any): JSONObject? =
    runCatching { JSONObject(toJson(value)) }.getOrNull()

/**
 * Null or non-convertible input yields an empty map, so that part adds no keys. With +, later maps
 * win on duplicate keys, so extraCustomData overrides the rest.
 */
private fun Gson.toMap(value: Any?): Map<String, Any> =
    runCatching { fromJson(toJson(value), Map::class.java) as Map<String, Any> }.getOrDefault(emptyMap())

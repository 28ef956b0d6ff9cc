/*
 * Builds a JSON string for a companion ad from its API framework and creative.
 */
package com.veltavo.adtech.sdk.brightline.mapper

import com.veltavo.adtech.sdk.brightline.models.SerializedBrightLineAdPayload
import kotlinx.serialization.json.Json

internal fun serializeAdPayload(apiFramework: String, creative: String): String {
    val adPayload = SerializedBrightLineAdPayload(
        apiFramework,
        SerializedBrightLineAdPayload.CompanionData(creative)
    )
    // Encodes with the library's default Json configuration via the payload's generated
    // serializer.
    return Json.encodeToString(
        SerializedBrightLineAdPayload.serializer(),
        adPayload
    )
}

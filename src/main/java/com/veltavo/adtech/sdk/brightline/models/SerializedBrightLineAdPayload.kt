package com.veltavo.adtech.sdk.brightline.models

import kotlinx.serialization.Serializable

/** The ad that the BrightLine SDK loads: the companion's API framework and its creative. */
@Serializable
data class SerializedBrightLineAdPayload(val apiFramework: String, val companionData: CompanionData) {
    @Serializable
    data class CompanionData(val creative: String)
}

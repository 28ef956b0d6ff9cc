package com.veltavo.adtech.comscore

import com.veltavo.adtech.common.models.DeviceType

/** The Comscore SDK's settings for a market. */
enum class ComscoreSettings { SWEDEN, ITALY }

/** What the Comscore module starts the Comscore SDK with. */
data class ComscoreConfiguration(
    val clientId: String,
    val sampleRate: Int?,
    val isDebugEnabled: Boolean = false,
    val settings: ComscoreSettings,
    val deviceType: DeviceType,
    val customC2: String,
    val publisherId: String,
    val packageName: String,
    val pageName: String,
    val appVersion: String,
    val productId: String,
    val campaign: String,
    val labels: Map<String, String>,
)

/** The Comscore module's name for its configuration. */
typealias ComscoreMetadata = ComscoreConfiguration

package com.veltavo.adtech.sdk.telemetry

import java.util.UUID

/**
 * Create a Telemetry Unique ID.
 */
fun createUniqueIdDefault() = generateUuid()

/**
 * Generate a UUID string
 */
private fun generateUuid(): String = UUID.randomUUID().toString()

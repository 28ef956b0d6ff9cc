package com.veltavo.adtech.sdk.telemetry

/** The user's action on an ad. */
enum class AdMetadata { CLICK }

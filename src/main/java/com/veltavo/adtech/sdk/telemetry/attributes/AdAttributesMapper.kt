package com.veltavo.adtech.sdk.telemetry.attributes

import com.ralranex.adtech.common.Ad
import com.veltavo.adtech.sdk.telemetry.AdTelemetryAttributes

/** An event's ad attributes: the ad that played when it happened. */
data class AdAttributesMapper(override val ad: Ad) : AdTelemetryAttributes

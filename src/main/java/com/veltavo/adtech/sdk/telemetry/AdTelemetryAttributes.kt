/*
 * Telemetry attributes carrying an Ad, which the logger describes through describeAd.
 */
package com.veltavo.adtech.sdk.telemetry

import com.ralranex.adtech.common.Ad

interface AdTelemetryAttributes : TelemetryAttributes {
    val ad: Ad
}

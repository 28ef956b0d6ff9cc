/*
 * Exposes the ad carried by a CombinedTelemetry record; AdMetadataDelegate uses it to answer
 * getAd.
 */
package com.veltavo.adtech.sdk.telemetry.adbeacon.delegates

import com.veltavo.adtech.sdk.telemetry.AdTelemetryAttributes
import com.veltavo.adtech.ssaibeaconing.utils.datamodel.CombinedTelemetry

class AdDataDelegate(private val adData: CombinedTelemetry) : AdTelemetryAttributes {

    override fun getAd() = adData.ad
}

/*
 * Holds content id, ad system id and placement for both event classes, reading all three once at
 * construction.
 */
package com.veltavo.adtech.sdk.telemetry.adbeacon.delegates

import com.veltavo.adtech.sdk.telemetry.PlaybackAttributes
import com.veltavo.adtech.ssaibeaconing.utils.datamodel.AdBreakTelemetry

class ContentDelegate(telemetryData: AdBreakTelemetry) : PlaybackAttributes {

    private val contentId = telemetryData.content.contentId

    /**
     * getDetails() is called only once, so the ad system id stays fixed for the life of this
     * delegate.
     */
    private val adSystemId = telemetryData.getDetails().adSystemId

    // The placement is always resolved for the FreeWheel system.
    private val placement = resolveAdPlacement("FreeWheel")

    override fun getAdSystemId() = adSystemId

    override fun getPlacement() = placement

    override fun getContentId() = contentId

    /**
     * Only an exact, case-sensitive match of the name checked here gives STATIC, and any other
     * name gives DYNAMIC. The field above passes that same fixed name, so getPlacement always
     * returns STATIC.
     */
    fun resolveAdPlacement(system: String): PlaybackAttributes.PlaybackContentType {
        return when (system) {
            "FreeWheel" -> PlaybackAttributes.PlaybackContentType.STATIC
            else -> PlaybackAttributes.PlaybackContentType.DYNAMIC
        }
    }
}

package com.veltavo.adtech.ssaibeaconing.utils.datamodel

/**
 * Additional info for a single ad beacon event.
 */
interface TelemetryInfo {
    /**
     * Holds the resolveAd result, which is a different type from the local beaconType Ad model.
     */
    val result: com.ralranex.adtech.common.Ad
    val beaconType: Ad
}

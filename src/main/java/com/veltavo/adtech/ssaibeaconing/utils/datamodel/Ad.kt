/*
 * Per-ad telemetry model holding the ad's index, id, linear ad type and duration.
 */
package com.veltavo.adtech.ssaibeaconing.utils.datamodel

import com.ralranex.adtech.common.Duration
import com.veltavo.adtech.core.models.ads.LinearAd

data class Ad(
    val index : Int,
    val id : String,
    val type: LinearAd.Type,
    val duration : Duration
)

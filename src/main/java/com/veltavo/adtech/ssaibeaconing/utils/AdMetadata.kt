/*
 * Describes an ad break for telemetry: type, index, name, id, duration and ad count.
 */
package com.veltavo.adtech.ssaibeaconing.utils

import com.ralranex.adtech.common.Duration
import com.veltavo.adtech.core.models.ads.AdBreak

interface AdMetadata {
    val type: AdBreak.Type
    val index: Int
    val name: String
    val id: String
    val duration: Duration
    val adCount: Int
}

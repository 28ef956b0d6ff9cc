/*
 * Maps the core linear-ad type one-to-one onto the telemetry ad type. The when has no else, so a
 * new core constant must be added here before the code compiles again.
 */
package com.veltavo.adtech.sdk.telemetry.adbeacon.delegates

import com.veltavo.adtech.core.models.ads.LinearAd
import com.veltavo.adtech.sdk.telemetry.LinearAdAttributes

fun LinearAd.Type.toAdSource(): LinearAdAttributes.LinearAdType {
    return when (this) {
        LinearAd.Type.AD -> LinearAdAttributes.LinearAdType.AD
        LinearAd.Type.FILLER -> LinearAdAttributes.LinearAdType.FILLER
        LinearAd.Type.KIDS_BUMPER -> LinearAdAttributes.LinearAdType.KIDS_BUMPER
        LinearAd.Type.SPONSOR -> LinearAdAttributes.LinearAdType.SPONSOR
    }
}

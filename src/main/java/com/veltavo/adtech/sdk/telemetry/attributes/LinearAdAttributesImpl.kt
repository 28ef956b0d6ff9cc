package com.veltavo.adtech.sdk.telemetry.attributes

import com.veltavo.adtech.sdk.telemetry.AdBreak
import com.veltavo.adtech.sdk.telemetry.LinearAdAttributes
import com.ralranex.adtech.common.Ad
import com.ralranex.adtech.common.DurationUtils
import com.ralranex.adtech.common.Playhead

/**
 * AdBreak members are forwarded to adBreakAttributes; as a constructor property it still counts in
 * equals, hashCode and copy.
 */
data class LinearAdAttributesImpl(
    override val ad: Ad,
    override val adIndexInBreak: Int,
    override val adStartPosition: Playhead,
    override val adDuration: DurationUtils,
    override val linearAdType: LinearAdAttributes.LinearAdType,
    private val adBreakAttributes: AdBreak
) : LinearAdAttributes, AdBreak by adBreakAttributes

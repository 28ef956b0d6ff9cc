/*
 * Describes one linear ad for telemetry and answers break-level queries by delegating to the
 * attributes of the enclosing break.
 */
package com.veltavo.adtech.sdk.telemetry.attributes

import com.veltavo.adtech.sdk.telemetry.AdBreakAttributes
import com.veltavo.adtech.sdk.telemetry.LinearAdAttributes
import com.ralranex.adtech.common.Ad
import com.ralranex.adtech.common.Duration
import com.ralranex.adtech.common.Playhead

/**
 * Break properties forward to adBreakAttributes, which is private but still takes part in equals,
 * hashCode and copy.
 */
data class LinearAdAttributesImpl(
    override val ad: Ad,
    override val adIndexInBreak: Int,
    override val adStartPosition: Playhead,
    override val adDuration: Duration,
    override val linearAdType: LinearAdAttributes.LinearAdType,
    private val adBreakAttributes: AdBreakAttributes
) : LinearAdAttributes, AdBreakAttributes by adBreakAttributes

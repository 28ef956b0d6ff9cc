/*
 * Carries one ad break's telemetry attributes as an immutable value implementing
 * AdBreakAttributes.
 */
package com.veltavo.adtech.sdk.telemetry.attributes

import com.veltavo.adtech.sdk.telemetry.AdBreakAttributes
import com.ralranex.adtech.common.Duration
import com.ralranex.adtech.common.Playhead

/**
 * Because this is a data class, equality and copy cover all seven fields, including both breakId
 * and id.
 */
data class AdBreakAttributesImpl(
    override val adBreakStartPosition: Playhead,
    override val adBreakDuration: Duration,
    override val adBreakType: AdBreakAttributes.AdBreakStreamPosition,
    override val typeIndex: Int,
    override val adCount: Int,
    override val breakId: String,
    override val id: String
) : AdBreakAttributes

/*
 * Carries the attributes of one user interaction with an ad element as an immutable value.
 */
package com.veltavo.adtech.sdk.telemetry.attributes

import com.veltavo.adtech.sdk.telemetry.AdMetadata

/**
 * All twelve values are required and none has a default, so callers must supply every one,
 * including locationPosition and personalized.
 */
data class InteractionEventAttributesImpl(
    override val contentType: String,
    override val elementType: String,
    override val elementTypeSubType: String,
    override val action: AdMetadata,
    override val element: String,
    override val location: String,
    override val locationPosition: Int,
    override val personalized: Boolean,
    override val screenName: String,
    override val screenURI: String,
    override val targetText: String,
    override val targetURI: String
) : InteractionEventAttributes

/*
 * Allows BrightLine unless the disabled set contains BRIGHTLINE; an empty set allows it.
 */
package com.veltavo.adtech.sdk.brightline

import com.veltavo.adtech.core.models.StreamFeature

internal class CapabilityChecker {
    fun isBrightLineAllowed(capabilitiesToDisable: Set<StreamFeature>): Boolean {
        return !capabilitiesToDisable.contains(StreamFeature.BRIGHTLINE)
    }
}

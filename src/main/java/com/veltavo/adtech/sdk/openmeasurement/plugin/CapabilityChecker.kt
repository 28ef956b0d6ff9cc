/*
 * Decides whether one stream capability may run for a session. A capability in the disabled set is
 * refused first. Otherwise the session needs consent, must not be blocked, and must be ad eligible
 * or running on connected TV.
 */
package com.veltavo.adtech.sdk.openmeasurement.plugin

import com.veltavo.adtech.common.models.SiteRegion
import com.veltavo.adtech.core.models.Session
import com.veltavo.adtech.core.models.StreamFeature

class CapabilityChecker(
    val isConnectedTv: Boolean,
    val siteId: SiteRegion?,
) {
    fun isCapabilityAllowed(session: Session, capability: StreamFeature, disabledCapabilities: Set<StreamFeature>?): Boolean {
        if (disabledCapabilities?.contains(capability) == true) {
            return false
        }

        // A missing block flag counts as blocked, so the result is then false.
        val isBlocked = session.isBlocked ?: true
        val isConsentGranted = session.consent?.isGranted() ?: false
        // Used when the session carries no content details
        val isFallbackAdEligible = siteId in setOf(SiteRegion.BR, SiteRegion.CA, SiteRegion.PH)
        val isAdEligible = session.contentDetails?.isAdEligible() ?: isFallbackAdEligible

        // Example: consent granted, not blocked, and ineligible content still passes when
        // isConnectedTv is true.
        return isConsentGranted && !isBlocked && (isAdEligible || isConnectedTv)
    }
}

/*
 * Builds the session's consent metadata from two boolean flags and the two IAB strings, then logs
 * the inputs and the result at debug level.
 */
package com.veltavo.adtech.sdk.defaultsdk

import com.veltavo.adtech.sdk.defaultsdk.SessionState.Session.ConsentManagementMetadata
import timber.log.Timber

fun createConsentMetadata(
    c0004: Boolean,
    c0002: Boolean,
    iabTCF: String?,
    iabUSPrivacy: String?
): ConsentManagementMetadata {
    // c0004 sets both targeting and shareData, and performanceFunctional is always left null.
    val sdkConsentMetadata = ConsentManagementMetadata(
        performance = c0002,
        performanceFunctional = null,
        targeting = c0004,
        shareData = c0004,
        iabTCF = iabTCF,
        iabUSPrivacy = iabUSPrivacy
    )

    Timber.tag("AdTechSdk")
        .d("Created Consent Management object for AdSdk from Acme CMP flags, with c0002=$c0002; c0004=$c0004; iabUsPrivacy=$iabUSPrivacy=, iabTCF=$iabTCF; result = $sdkConsentMetadata")
    return sdkConsentMetadata
}

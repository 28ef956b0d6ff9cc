/*
 * Models the current session as either Uninitialized or a Session that holds its id plus optional
 * ad, login, consent and user details.
 */
package com.veltavo.adtech.sdk.defaultsdk

/**
 * State containing info about the current session.
 */
sealed class SessionState {
    /**
     * Singleton state that carries no session data.
     */
    data object Uninitialized : SessionState()

    /**
     * Only sessionId is required, and every other field defaults to null when it is left out.
     */
    data class Session(
        val sessionId: String,
        val advertisingId: String? = null,
        val adJourneyId: String? = null,
        val adCampaignId: String? = null,
        val collectionId: String? = null,
        val isLoggedIn: Boolean? = null,
        val limitAdTracking: Boolean? = null,
        val consentManagementMetadata: ConsentManagementMetadata? = null,
        val user: User? = null,
        val userOptOut: Boolean? = null,
    ) : SessionState() {
        data class User(
            val isSubscriber: Boolean,
            val ageRestriction: Boolean,
            val email: String?,
            val userId: String?,
        )

        /**
         * createConsentMetadata builds these from the consent flags and the IAB strings.
         */
        data class ConsentManagementMetadata(
            val performance: Boolean,
            val performanceFunctional: Boolean?,
            val targeting: Boolean,
            val shareData: Boolean,
            val iabTCF: String?,
            val iabUSPrivacy: String?
        )
    }
}

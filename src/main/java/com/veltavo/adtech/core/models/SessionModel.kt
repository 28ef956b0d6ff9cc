package com.veltavo.adtech.core.models

/** The user's consent choices, as the ad SDK's modules read them. */
data class ConsentModel(
    val statisticsEnabled: Boolean,
    val statisticsNoCookieEnabled: Boolean?,
    val marketingEnabled: Boolean,
    val shareData: Boolean,
    val IABTCF: String?,
    val US_PRIVACY: String?,
)

data class UserModel(
    val isSubscriber: Boolean,
    val ageRestriction: Boolean,
    val email: String?,
    val userId: String?,
)

/** The app's session as the ad SDK's modules see it; an empty one has no id. */
data class SessionModel(
    val sessionId: String?,
    val advertisingId: String? = null,
    val adJourneyId: String? = null,
    val adCampaignId: String? = null,
    val collectionId: String? = null,
    val isLoggedIn: Boolean? = null,
    val limitAdTracking: Boolean? = null,
    val consentModel: ConsentModel? = null,
    val userModel: UserModel? = null,
    val userOptOut: Boolean? = null,
    val isLiveEnabled: Boolean? = null,
) {
    companion object {
        fun empty() = SessionModel(sessionId = null)
    }
}

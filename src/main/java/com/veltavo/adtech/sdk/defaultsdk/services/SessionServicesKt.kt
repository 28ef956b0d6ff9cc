package com.veltavo.adtech.sdk.defaultsdk.services

import com.veltavo.adtech.core.models.ConsentModel
import com.veltavo.adtech.core.models.SessionModel
import com.veltavo.adtech.core.models.UserModel
import com.veltavo.adtech.sdk.defaultsdk.SessionState
import com.ralranex.adtech.common.DurationUtils
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.rx2.asObservable
import timber.log.Timber
import java.util.concurrent.TimeUnit

/**
 * Consent and user models are null whenever their source metadata or user is null. The other
 * fields are copied as they are.
 */
internal fun SessionState.Session.toSessionModel() = SessionModel(
    sessionId = sessionId,
    advertisingId = advertisingId,
    adJourneyId = adJourneyId,
    adCampaignId = adCampaignId,
    collectionId = collectionId,
    isLoggedIn = isLoggedIn,
    limitAdTracking = limitAdTracking,
    consentModel = consentManagementMetadata?.let { metadata ->
        ConsentModel(
            statisticsEnabled = metadata.performance,
            statisticsNoCookieEnabled = metadata.performanceFunctional,
            marketingEnabled = metadata.targeting,
            shareData = metadata.shareData,
            IABTCF = metadata.iabTCF,
            US_PRIVACY = metadata.iabUSPrivacy,
        )
    },
    userModel = user?.let { UserModel(
        isSubscriber = it.isSubscriber,
        ageRestriction = it.ageRestriction,
        email = it.email,
        userId = it.userId,
    ) },
    userOptOut = userOptOut
)

/**
 * Converts StateFlow of SessionModel to Observable of SessionModel; null, while there is no
 * session yet, is not passed on.
 * If client does not inject their session info within 1 second, this
 * streams forwards an empty session. If, after this event,
 * a client suddenly appears with their token, session info will be
 * emitted normally when it's provided
 */
internal fun StateFlow<SessionModel?>.toSessionObservable(
    timeout: Long = DurationUtils.milliseconds(1000L),
    timeoutScheduler: Scheduler = Schedulers.computation()
): Observable<SessionModel> {
    // publish shares one upstream subscription between both branches, so the session flow is
    // collected only once.
    return this.filterNotNull().asObservable()
        .publish { realSessionsRx ->
            val emptySessionsRx = Observable
                .timer(timeout, TimeUnit.MILLISECONDS, timeoutScheduler)
                .map { SessionModel.empty() }
                .doOnNext {
                    Timber
                        .tag("AdTechSdk")
                        .d("Fetching Session data from Client Timed Out. Proceeding with empty Session.")
                }
                .concatWith(realSessionsRx)

            // amb keeps whichever source emits first. A real session inside the timeout wins and
            // the timer is dropped. Otherwise one empty session goes out, and real sessions then
            // follow through concatWith.
            Observable.amb(listOf(realSessionsRx, emptySessionsRx))
        }
}

/**
 * Maps session states to session models, null while the session is uninitialized
 */
internal fun StateFlow<SessionState>.shareSessions(
    scope: CoroutineScope
): StateFlow<SessionModel?> {
    // Uninitialized maps to null. The shared state also starts at null until the first state has
    // been mapped.
    return map {
        when (it) {
            is SessionState.Session -> it.toSessionModel()
            is SessionState.Uninitialized -> null
        }
    }.stateIn(scope, SharingStarted.Eagerly, null)
}

/*
 * startSession starts the API session and then refreshes the config, both in one callable on
 * ioScheduler. If either step throws, the result goes to displayError. On success, the config's
 * minimum version code is checked before any routing: an app that is too old stops at
 * UpdateRequired and sets neither linkState nor routing. An empty providerId sends the session's
 * linkExpired to linkState, and any other providerId sends an Established session to routing,
 * which clearRouting resets to None. versions is kept for the update screen's text colour.
 */
package com.veltavo.tve.presentation.viewmodel

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.veltavo.android.events.payloads.AuthenticationPayload
import com.veltavo.android.events.payloads.ErrorPayload
import com.veltavo.luna.LunaClient
import com.veltavo.luna.domain.models.Session
import com.veltavo.luna.domain.models.SessionState
import com.veltavo.tve.data.model.AppConfigData
import com.veltavo.tve.data.model.Versions
import com.veltavo.tve.domain.usecases.GetConfigUseCase
import com.veltavo.tve.eventtracker.EventTracker
import com.veltavo.tve.eventtracker.browse.model.BrowseEvent
import com.veltavo.tve.presentation.SplashScreenState
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

/**
 * Starts the API session and loads the app's config for the splash screen, then tells where to
 * go: linkState after the first session, routing after a session for a TV provider.
 */
class SplashViewModel(
    private val lunaClient: LunaClient,
    private val getConfigUseCase: GetConfigUseCase,
    private val eventTracker: EventTracker,
    private val appVersionCode: Long,
    private val ioScheduler: Scheduler = Schedulers.io(),
) : ViewModel() {
    /**
     * Starts Idle, becomes Loading when startSession begins, then ends at Completed,
     * UpdateRequired, GeoBlocked, Unavailable or Error.
     */
    val splashState = MutableLiveData<SplashScreenState>(SplashScreenState.Idle)
    val linkState = MutableLiveData<Boolean>()
    val routing = MutableLiveData<SessionState>()
    val errorStatus = MutableLiveData<Throwable>()

    /**
     * Set on every successful start, even when the update screen follows, so getTextColor can read
     * it. It is null before the first success.
     */
    var versions: Versions? = null
        private set

    private val disposables = CompositeDisposable()

    fun startSession(
        systemName: String,
        baseUrl: String,
        projectId: String,
        api: String,
        deviceId: String,
        providerId: String,
    ) {
        splashState.value = SplashScreenState.Loading
        val request = LunaClient.SessionRequest(systemName, projectId, api, deviceId, providerId)
        disposables.add(
            Single.fromCallable<Pair<Session, AppConfigData>> {
                // The config is refreshed only after the session has started, and a failure in
                // either call fails the whole pair.
                lunaClient.startSession(baseUrl, request) to getConfigUseCase.refresh()
            }
                .subscribeOn(ioScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ (session, config) -> onSessionStarted(session, config, providerId) }, ::displayError),
        )
    }

    private fun onSessionStarted(session: Session, config: AppConfigData, providerId: String) {
        versions = config.versions
        // A missing versions object or minimum counts as 0, so no update is required. For example,
        // app version 41 with a minimum of 42 gives UpdateRequired.
        if (appVersionCode < (config.versions?.minVersionCode ?: 0)) {
            splashState.value = SplashScreenState.UpdateRequired
            return
        }
        splashState.value = SplashScreenState.Completed
        // An empty providerId means no provider was given, so only the session's link expiry is
        // reported.
        if (providerId.isEmpty()) {
            linkState.value = session.linkExpired
        } else {
            routing.value = SessionState.Established(session)
        }
    }

    /** Shows the error state for the error: geo-blocking and an unavailable API have their own. */
    fun displayError(error: Throwable? = null) {
        Timber.w(error, "splash error")
        // Only a LunaClient.ApiException carries a code. Any other throwable, or null, leaves the
        // code null and gives the generic Error; 403 gives GeoBlocked and 503 gives Unavailable.
        val code = (error as? LunaClient.ApiException)?.code
        splashState.value = when (code) {
            HTTP_FORBIDDEN -> SplashScreenState.GeoBlocked
            HTTP_UNAVAILABLE -> SplashScreenState.Unavailable
            else -> SplashScreenState.Error
        }
        // Called with no argument, only the splash state changes and errorStatus keeps its last
        // value.
        if (error != null) errorStatus.value = error
    }

    /** Reports an error that the screen showed, with the message and buttons it showed. */
    fun handleError(error: Throwable, message: String, ctas: List<ErrorPayload.ErrorCTA>?) {
        // Reported under the "splash" screen name with the original throwable; ctas may be null.
        eventTracker.track(ErrorPayload(SCREEN_NAME, message, error, ctas))
    }

    fun trackAuth(actionType: AuthenticationPayload.ActionType) {
        eventTracker.track(AuthenticationPayload(actionType))
    }

    fun reportPaintTime(contentLoadTime: Long, screenPaintTime: Long) {
        eventTracker.track(BrowseEvent(SCREEN_NAME, contentLoadTime, screenPaintTime))
    }

    fun clearSession() {
        lunaClient.clearSession()
    }

    /** Consumes the routing, so that a screen built again does not route a second time. */
    fun clearRouting() {
        // None replaces Established, so an observer attached again afterwards gets no session to
        // route with.
        routing.value = SessionState.None
    }

    /** The colour of the update screen's texts: the config's, else white. */
    fun getTextColor(): Int =
        versions?.textColor?.let { runCatching { Color.parseColor(it) }.getOrNull() } ?: Color.WHITE

    fun openAppStore(context: Context?) {
        // With a null context nothing happens.
        context ?: return
        // Uses the market scheme with the app's own package name; the new-task flag lets the
        // intent start from a context that is not an Activity.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${context.packageName}"))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Timber.w(e, "no app store")
        }
    }

    override fun onCleared() {
        // clear cancels pending work but leaves the container usable, unlike dispose.
        disposables.clear()
    }

    private companion object {
        const val SCREEN_NAME = "splash"
        const val HTTP_FORBIDDEN = 403
        const val HTTP_UNAVAILABLE = 503
    }
}

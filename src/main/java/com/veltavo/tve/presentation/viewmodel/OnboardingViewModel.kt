/*
 * Holds four LiveData values that the screen fills by calling the matching methods: the injected
 * brand list, the welcome strings, a loading flag and the login status. startLogin turns loading
 * on and hands off to the LoginFeature.Handler. onScreenResumed turns loading off and sets the
 * login status from whether the session has a providerId, so the flag is reset on every resume,
 * whatever the result of the login.
 */
package com.veltavo.tve.presentation.viewmodel

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.travelchannel.watcher.R
import com.veltavo.luna.LunaClient
import com.veltavo.luna.domain.models.LoginStatus
import com.veltavo.luna.features.LoginFeature
import com.veltavo.tve.domain.model.ChannelBrand
import com.veltavo.tve.eventtracker.EventTracker
import com.veltavo.tve.eventtracker.browse.model.BrowseEvent

/**
 * The onboarding screen: the family's networks, the welcome text, and whether the user is
 * signed in with a TV provider, which ends onboarding.
 */
class OnboardingViewModel(
    private val lunaClient: LunaClient,
    private val eventTracker: EventTracker,
    private val brands: List<ChannelBrand>,
) : ViewModel() {

    /**
     * Holds the two resolved strings as one value, so an observer gets both at once.
     */
    data class WelcomeState(val welcomeHeaderTitle: String, val welcomeBodyMessage: String)

    private val logos = MutableLiveData<List<ChannelBrand>>()
    private val loading = MutableLiveData(false)
    private val welcome = MutableLiveData<WelcomeState>()
    private val login = MutableLiveData<LoginStatus>()

    fun networkLogos(): LiveData<List<ChannelBrand>> = logos
    fun loadingState(): LiveData<Boolean> = loading
    fun welcomeState(): LiveData<WelcomeState> = welcome
    fun loginState(): LiveData<LoginStatus> = login

    fun loadNetworkLogos() {
        logos.value = brands
    }

    /**
     * The body string is formatted with the app name as its single argument.
     */
    fun loadWelcomeText(context: Context) {
        welcome.value = WelcomeState(
            context.getString(R.string.welcome_header),
            context.getString(R.string.welcome_body, context.getString(R.string.app_name)),
        )
    }

    /** A user who came back signed in with a TV provider is logged in. */
    fun onScreenResumed() {
        // No session and a session without a provider both give LOGGED_OUT.
        val signedIn = lunaClient.sessionManager.session?.providerId != null
        loading.value = false
        login.value = if (signedIn) LoginStatus.LOGGED_IN else LoginStatus.LOGGED_OUT
    }

    fun startLogin(context: Context, handler: LoginFeature.Handler, fragment: Fragment) {
        // Loading is set before the handoff so the spinner covers the login flow; only
        // onScreenResumed turns it off again.
        loading.value = true
        handler.startLogin(context, fragment)
    }

    fun trackScreenLoad(contentLoadTime: Long, screenPaintTime: Long) {
        eventTracker.track(BrowseEvent("onboarding", contentLoadTime, screenPaintTime))
    }
}

/*
 * Variant of the onboarding screen that hides the body, skips the network logo list and the
 * welcome title, starts the content timer itself, and reports a WELCOME screen load event directly
 * through EventTracker instead of through the view model.
 */
package com.veltavo.tve.presentation.fragments

import android.os.Bundle
import android.view.View
import com.veltavo.tve.eventtracker.EventTracker
import com.veltavo.tve.eventtracker.browse.model.ScreenLoadEvent
import com.veltavo.tve.ui.components.utils.AnalyticsScreen
import org.koin.android.ext.android.inject

class SingleNetworkOnboardingFragment : OnboardingFragment() {
    private val eventTracker: EventTracker by inject()
    /**
     * Called at the end of onViewCreated, so the content and paint timings are both taken in the
     * same call, without waiting for any observed data.
     */
    private fun trackWelcomeScreenLoad() {
        contentLoadTime = screenLoadTimer.getContentLoadTime()
        screenLoadTimer.setScreenPaintStartTimestamp()
        val screenPaintTime = screenLoadTimer.getScreenPaintTime()
        eventTracker.trackEvent(
            ScreenLoadEvent(
                AnalyticsScreen.WELCOME.screenName,
                contentLoadTime,
                screenPaintTime)
        )

    }
    fun hideBody() {
        binding.body.visibility = View.GONE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        hideBody()
        startContentLoadTimer()
        observeLoginState()
        observeHeaderText()
        observeLoadingState()
        setClickListeners()
        setLogoContentDescription()
        trackWelcomeScreenLoad()
    }
}

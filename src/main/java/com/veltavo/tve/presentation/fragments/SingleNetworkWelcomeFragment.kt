/*
 * Sets up a welcome screen on top of WelcomeFragment. After the base binds the views, it hides the
 * body and progress bar and fills in and scales the welcome text. It then selects index 0 and
 * finally reports a browse event with the load and paint times.
 */
package com.veltavo.tve.presentation.fragments

import android.os.Bundle
import android.view.View
import com.veltavo.tve.eventtracker.EventTracker
import com.veltavo.tve.eventtracker.browse.model.BrowseEvent
import com.veltavo.tve.extensions.scaleTextSize
import com.veltavo.tve.ui.components.utils.ComponentStyle
import com.veltavo.tve.utils.DeviceUtils

/**
 * Welcome screen for a single network.
 */
class SingleNetworkWelcomeFragment : WelcomeFragment() {

    private val eventTracker: EventTracker by lazy(WelcomeEventTrackerProvider(this, null, null))

    /**
     * Saves the content load time into the base class, marks the paint start, and sends both
     * values in one WELCOME browse event.
     */
    private fun logContentLoad() {
        setContentLoadTime(getScreenLoadTimer().getContentLoadTime())
        getScreenLoadTimer().setScreenPaintStartTimestamp()
        val paintTime = getScreenLoadTimer().getScreenPaintTime()
        eventTracker.trackBrowseEvent(
            BrowseEvent(
                screenName = ComponentStyle.WELCOME.screenName,
                contentLoadTime = getContentLoadTime(),
                screenPaintTime = paintTime,
            )
        )
    }

    fun bindTitle() = with(getWelcomeBinding()) {
        welcomeText.text = getWelcomeConfig().getWelcomeMessage()
        scaleTextSize(
            listOf(
                welcomeText,
            ),
            DeviceUtils.getTextScale(
                context
            )
        )
    }

    fun hideLoadingState() = (getContentBinding()).run {
        body.visibility = View.GONE
        progressBar.visibility = View.GONE
        Unit
    }

    companion object

    /**
     * bindViews runs before the steps that use the bindings; the trailing Unit keeps the with
     * block's type matching the override.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) = with(view) {
        super.onViewCreated(this, savedInstanceState)
        bindViews(this)
        hideLoadingState()
        setUpObservers()
        setUpListeners()
        bindTitle()
        setSelectedIndex(0)
        logContentLoad()
        Unit
    }
}

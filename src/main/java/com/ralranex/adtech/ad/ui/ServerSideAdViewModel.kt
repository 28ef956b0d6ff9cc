package com.ralranex.adtech.ad.ui

import android.app.Activity
import android.widget.FrameLayout
import androidx.lifecycle.i0
import androidx.lifecycle.o0
import com.veltavo.player.common.models.timeline.Range
import kotlin.Pair

/**
 * ViewModel interface for Server-Side Ad overlay and icon UI state management.
 */
interface ServerSideAdViewModel  {
    /** Get Server-Side Ad UI elements visibility state. */
    fun getElementsVisibility(): i0<ServerSideAdUiElementsVisibility>

    /** Get formatted ad timer countdown text. */
    fun getAdTimerText(): i0<String>

    /** Get formatted ad counter text. */
    fun getAdCounterText(): i0<String>

    /** Get playback range of the current ad. */
    fun getPlaybackRange(): o0<Range>

    /** Get current icon state. */
    fun getAdUiState(): o0<WtaIconState>

    /** Get visibility state for the icon elements. */
    fun getIconVisibility(): i0<IconElementVisibility>

    /** Get formatted sponsor label text. */
    fun getSponsorLabelText(): i0<String>

    /** Get current playing ad state. */
    fun isAdPlaying(): o0<Boolean>

    /** Get external page requests as pairs of strings. */
    fun getExternalPageRequests(): i0<Pair<String, String>>

    /** Notify the ad finished */
    fun onAdFinished()

    /** Notify user clicked on ad */
    fun onAdClicked()

    /** Notify user clicked skip button */
    fun onAdSkipClicked()

    /** Notify user clicked learn more button*/
    fun onLearnMoreClicked()

    /** Notify user clicked share button*/
    fun onShareClicked()

    /** Notify user clicked icon button*/
    fun onIconClicked()

    /**
     * Needs an Activity, not just a Context, to open the page.
     */
    fun openExternalPage(
        url: String,
        activity: Activity
    )
    /**
     * Takes the FrameLayout the overlay is attached to.
     */
    fun attachToOverlayContainer(parentOverlayId: FrameLayout)
}

package com.ralranex.adtech.ad.ui

import android.app.Activity
import android.widget.FrameLayout
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.veltavo.player.common.models.timeline.Range
import kotlin.Pair

/**
 * ViewModel interface for Server-Side Ad overlay and icon UI state management.
 */
interface ServerSideAdViewModel  {
    /** Get Server-Side Ad UI elements visibility state. */
    fun getElementsVisibility(): LiveData<ServerSideAdUiElementsVisibility>

    /** Get formatted ad timer countdown text. */
    fun getAdTimerText(): LiveData<String>

    /** Get formatted ad counter text. */
    fun getAdCounterText(): LiveData<String>

    /** Get playback range of the current ad. */
    fun getPlaybackRange(): MutableLiveData<Range>

    /** Get current icon state. */
    fun getAdUiState(): MutableLiveData<WtaIconState>

    /** Get visibility state for the icon elements. */
    fun getIconVisibility(): LiveData<IconElementVisibility>

    /** Get formatted sponsor label text. */
    fun getSponsorLabelText(): LiveData<String>

    /** Get current playing ad state. */
    fun isAdPlaying(): MutableLiveData<Boolean>

    /** Get external page requests as pairs of strings. */
    fun getExternalPageRequests(): LiveData<Pair<String, String>>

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

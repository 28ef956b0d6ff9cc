/*
 * Renders the overlay shown over server-side ad playback and keeps it in step with a
 * ServerSideAdViewModel. bindViewModel has to run before the view is attached, because
 * onAttachedToWindow reads the lateinit view model. bindViewModel wires click listeners that
 * report back to the view model, and observers scoped to viewLifecycleOwner that push text,
 * visibility flags and icon state into lazily looked-up child views. Icon bitmaps arrive through
 * the ad UI state and are drawn on one of four quadrant buttons, or on the second button for
 * TV-ads icons, whose clicks hand fallback images to AdsControlsManager. The last non-TV icon
 * bitmap is kept so a pop-up drawn on the second button can later be closed and the icon restored.
 */
package com.ralranex.adtech.ad.ui

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.veltavo.player.common.models.timeline.LinearAd
import com.veltavo.player.common.models.timeline.vastdata.IconData
import com.veltavo.player.ui.common.util.ViewLifecycleOwner
import com.veltavo.player.ui.common.util.requestViewFocus
import com.veltavo.player.utils.findActivity
import com.veltavo.player.utils.isOffline
import com.google.android.tv.ads.AdsControlsManager
import com.ralranex.adtech.ad.ui.WtaIconState.QuadrantHolder.IconQuadrant
import timber.log.Timber
import java.util.concurrent.TimeUnit

/**
 * Overlay drawn over server-side ad playback: ad badge, counters, skip button and ad icons.
 */
class AdOverlayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    private val viewLifecycleOwner: ViewLifecycleOwner = ViewLifecycleOwner(),
    private val adsControlsManager: AdsControlsManager =
        AdsControlsManager(context.applicationContext),
    iconClickFallbackImageList: List<IconData.IconFallbackImage> = listOf()
) : ConstraintLayout(context, attrs, defStyleAttr), ViewModelBindable {

    /**
     * Taken from the parent in onAttachedToWindow, so learn-more and icon clicks that need an
     * activity open nothing before the view is attached.
     */
    private var activity: Activity? = null
    /**
     * Assigned only by bindViewModel; onAttachedToWindow and every click handler read it, so they
     * throw if it was never bound.
     */
    private lateinit var viewModel: ServerSideAdViewModel
    /**
     * Starts as the constructor list and is replaced by each TV-ads icon state; loadFallbackImages
     * reads the current value.
     */
    private var iconFallbackImages: List<IconData.IconFallbackImage> =
        iconClickFallbackImageList
    /**
     * Last non-TV icon bitmap, reused when the pop-up closes; the isAdPlaying observer checks
     * isInitialized before touching it.
     */
    private lateinit var wtaBmp: Bitmap

    /**
     * Stays empty until the first external-page request arrives, and the learn-more click opens no
     * page while it is empty.
     */
    private var learnMoreUrl: String = ""
    /**
     * Each lookup runs on first access, which comes after init has inflated the layout into this
     * view.
     */
    private val txtLearnMore by lazy { findViewById<TextView>(R.id.txt_ss_adtech_learn_more) }
    private val txtAdCounter by lazy { findViewById<TextView>(R.id.txt_ad_counter) }
    private val txtAdCountdownTimer by lazy {
        findViewById<TextView>(R.id.txt_ss_adtech_ad_countdown)
    }
    private val adContainer by lazy { findViewById<ConstraintLayout>(R.id.ss_adtech_ad_container) }
    private val iconButtonOne by lazy {
        findViewById<ImageButton>(R.id.ss_adtech_why_this_ad_button)
    }
    private val iconButtonTwo by lazy { findViewById<ImageButton>(R.id.ss_adtech_share_btn) }
    private val iconButtonThree by lazy {
        findViewById<ImageButton>(R.id.ss_adtech_license_btn)
    }
    private val iconButtonFour by lazy {
        findViewById<ImageButton>(R.id.ss_adtech_privacy_btn)
    }
    private val iconExitButton by lazy {
        findViewById<Button>(R.id.ss_adtech_exit_web_browser)
    }
    private val adLabel by lazy { findViewById<TextView>(R.id.txt_ss_adtech_ad_label) }
    private val sponsorLabel by lazy {
        findViewById<TextView>(R.id.txt_ss_adtech_ad_sponsor_label)
    }
    private val adSkip by lazy { findViewById<Button>(R.id.ss_adtech_ad_skip) }
    private val txtAdSkipCounter by lazy {
        findViewById<TextView>(R.id.txt_ss_adtech_skip_ad_countdown)
    }

    /**
     * Disabling clipChildren lets child views draw outside this layout's bounds.
     */
    init {
        clipChildren = false
        // Inflating with attachToRoot set adds the layout's views as children of this view, which
        // is what the lazy findViewById lookups search.
        LayoutInflater.from(context).inflate(R.layout.ad_overlay, this, true)
    }

    override fun bindViewModel(viewModel: ServerSideAdViewModel) {
        this.viewModel = viewModel

        viewModel.getSponsorLabelText().observe(viewLifecycleOwner) { text: String ->
            sponsorLabel?.text = text
        }

        adSkip?.setOnClickListener {
            viewModel.onAdSkipClicked()
        }

        // The click is always reported to the view model; a page opens only when both a URL and an
        // activity are known.
        txtLearnMore?.setOnClickListener {
            viewModel.onLearnMoreClicked()
            if (learnMoreUrl != "") {
                activity?.let { it1 -> viewModel.openExternalPage(learnMoreUrl, it1) }
            }
        }

        viewModel.getAdCounterText().observe(viewLifecycleOwner) { text ->
            txtAdCounter?.text = text
        }

        viewModel.getElementsVisibility().observe(viewLifecycleOwner) { itemsVisibilityStates: ServerSideAdUiElementsVisibility? ->
            if (itemsVisibilityStates != null) {
                txtLearnMore?.isVisible = itemsVisibilityStates.isLearnMoreVisible
                txtAdCountdownTimer?.isVisible = itemsVisibilityStates.isAdTimerVisible
                txtAdCounter?.isVisible = itemsVisibilityStates.isAdCounterVisible
                adContainer?.isVisible = itemsVisibilityStates.isAdBadgeVisible
                // The plain ad label is shown exactly when the sponsor label is hidden, so at most
                // one of the two appears.
                adLabel?.isVisible = !itemsVisibilityStates.isSponsorLabelVisible
                sponsorLabel?.isVisible = itemsVisibilityStates.isSponsorLabelVisible
                adSkip?.isVisible = itemsVisibilityStates.isAdSkipVisible
                txtAdSkipCounter?.isVisible = itemsVisibilityStates.isAdSkipCounterVisible
            }
        }

        // Only the button matching the reported quadrant is made visible and the other three are
        // hidden; a quadrant outside the four hides all of them.
        viewModel.getIconVisibility().observe(viewLifecycleOwner) { iconElementVisibility: IconElementVisibility? ->
            if (iconElementVisibility != null) {
                iconButtonOne?.isVisible = iconElementVisibility.iconQuad == IconQuadrant.ONE
                iconButtonTwo?.isVisible = iconElementVisibility.iconQuad == IconQuadrant.TWO
                iconButtonThree?.isVisible = iconElementVisibility.iconQuad == IconQuadrant.THREE
                iconButtonFour?.isVisible = iconElementVisibility.iconQuad == IconQuadrant.FOUR
                iconExitButton?.isVisible = iconElementVisibility.isIconExitButtonVisible
            }
        }

        // When playback resumes, any open pop-up is closed and the icon is restored on its
        // quadrant button.
        viewModel.isAdPlaying().observe(viewLifecycleOwner) { isPlaying ->
            if (isPlaying!!) {
                Timber.d("Ad-ui - closing WTA Pop Up Overlay")
                val currentIconQuad =
                    (viewModel.getAdUiState().value as WtaIconState?)?.iconQuadrant
                // Skipped until an icon bitmap has arrived through adUiState and a quadrant is
                // known. A null isPlaying still throws.
                if (::wtaBmp.isInitialized && currentIconQuad != null) {
                    closeWtaPopUp(wtaBmp, currentIconQuad)
                }
            }
        }

        // The page that learn more opens: the ad's click-through, with the ad's id.
        viewModel.getExternalPageRequests().observe(viewLifecycleOwner) { (url, _) ->
            learnMoreUrl = url
        }

        viewModel.getAdTimerText().observe(viewLifecycleOwner) { text: String ->
            txtAdCountdownTimer?.text = text
        }

        // Builds the spoken counter for accessibility while the badge is visible. For a LinearAd
        // with index 1 and a duration of 15000 ms, among three siblings whose index is not -1, the
        // values passed on are "2", "3" and "15".
        viewModel.getPlaybackRange().observe(viewLifecycleOwner) { range ->
            if (adContainer.visibility == View.VISIBLE) {
                val adDuration = TimeUnit.MILLISECONDS.toSeconds(range.duration)
                val linearAd = range as LinearAd
                val adIndex = linearAd.index + 1
                val totalAds = range.parent.children.filterIsInstance<LinearAd>()
                    .filter { filterAd ->
                        filterAd.index != -1
                    }
                val totalAdsCount = totalAds.size
                val adCounterText =
                    formatAdCounterText(
                        adIndex.toString(),
                        totalAdsCount.toString(),
                        adDuration.toString()
                    )
                adContainer.contentDescription = adCounterText
                adContainer.announceForAccessibility(adCounterText)
                Timber.d("Ad-ui - AccessibilityText - $adCounterText")
            }
        }

        // A null bitmap clears all icon buttons. A TV-ads state goes to button two and the
        // fallback images. Any other state is drawn on its quadrant's button, with click handling
        // for both online and offline use.
        viewModel.getAdUiState().observe(viewLifecycleOwner) { iconState ->
            if (adContainer.visibility == View.VISIBLE) {
                val adbmp = iconState.iconBitmap
                if (adbmp != null) {
                    if (!iconState.isTvAdsByGoogle) {
                        Timber.d("Ad-ui - Setting icon bitmap, programName ${iconState.programName}")
                        val iconQuadrant = iconState.iconQuadrant
                        val url = iconState.iconClickUrl
                        val iconButton = iconButtonForQuadrant(iconQuadrant)
                        // Used only in the log line below.
                        val quadrantData = "adtech_server_side_WTA_$iconQuadrant"
                        val fallbackBitmap = iconState.fallbackBitmap!!
                        wtaBmp = adbmp
                        Timber.d("Ad-ui - Why This Ad icon quadrant will be $quadrantData")

                        showIconBitmap(wtaBmp, iconButton)
                        // When offline, the click shows the fallback image as a pop-up on button
                        // two; when online, it opens the icon's click URL if there is one and an
                        // activity is attached.
                        iconButton?.setOnClickListener {
                            viewModel.onIconClicked()
                            if (context.isOffline()) {
                                openWtaPopUp(fallbackBitmap)
                            } else {
                                if (!url.isNullOrEmpty() && activity != null) {
                                    viewModel.openExternalPage(url, activity!!)
                                }
                            }
                        }
                        // The exit button closes the pop-up using the bitmap and quadrant captured
                        // for this state.
                        iconExitButton?.setOnClickListener {
                            closeWtaPopUp(wtaBmp, iconQuadrant)
                        }
                    } else {
                        Timber.d("Ad-ui - Setting Tv Ads by Google bitmap, programName " +
                                iconState.programName)
                        setTVAdBitmap(iconState.iconBitmap)
                        iconFallbackImages = iconState.fallbackImages
                        // Each click hands the fallback images stored just above to
                        // AdsControlsManager.
                        iconButtonTwo.setOnClickListener { loadFallbackImages() }
                    }
                } else {
                    Timber.d("Ad-ui - Bitmap has been cleared")
                    clearIconButtons()
                }
            }
        }
    }

    /**
     * Removes the bitmap from all four quadrant buttons and hides them, but only while the badge
     * container is visible.
     */
    private fun clearIconButtons() {
        if (adContainer.visibility == View.VISIBLE) {
            listOf(
                R.id.ss_adtech_why_this_ad_button, R.id.ss_adtech_share_btn,
                R.id.ss_adtech_license_btn, R.id.ss_adtech_privacy_btn
            ).forEach { buttonId ->
                findViewById<ImageButton>(buttonId)?.apply {
                    setImageBitmap(null)
                    visibility = View.GONE
                }
            }
        }
    }

    /**
     * Button two is where the pop-up's fallback image is drawn, so clearing it removes the pop-up.
     */
    private fun clearIconTwoBitmap() {
        if (adContainer.visibility == View.VISIBLE) {
            findViewById<ImageButton>(R.id.ss_adtech_share_btn)?.setImageBitmap(null)
        }
    }

    /**
     * Clears the pop-up and reports the close through onShareClicked. If the icon itself lives on
     * button two it is redrawn there; otherwise focus returns to the icon's own button.
     */
    private fun closeWtaPopUp(wtaBmp: Bitmap, iconQuadrant: IconQuadrant) {
        Timber.d("CLosing WTA Pop-up/Browser")
        clearIconTwoBitmap()
        viewModel.onShareClicked()
        val iconButton = iconButtonForQuadrant(iconQuadrant)
        if (iconQuadrant == IconQuadrant.TWO) {
            showIconBitmap(wtaBmp, iconButton)
        } else {
            iconButton?.requestViewFocus()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        viewLifecycleOwner.onAttached()
        // The parent must be a FrameLayout, and the view model must already be bound; both the
        // cast and the lateinit read throw otherwise.
        viewModel.attachToOverlayContainer(parent as FrameLayout)
        activity = (parent as FrameLayout).findActivity()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        viewLifecycleOwner.onDetached()
    }
    /**
     * The wording follows whichever text is on screen: the counter gives ad_of with index, total
     * and seconds; else the countdown timer gives ad_timer with seconds; otherwise the plain ad
     * string is used.
     */
    private fun formatAdCounterText(adIndex: String, totalAds: String, adTime: String): String {
        return when {
            txtAdCounter.visibility == View.VISIBLE -> {
                context.getString(R.string.ad_of, adIndex, totalAds, adTime)
            }
            txtAdCountdownTimer.visibility == View.VISIBLE -> context.getString(
                R.string.ad_timer,
                adTime
            )
            else -> context.getString(R.string.ad)
        }
    }

    /**
     * With no stored fallback images the click does nothing; otherwise the images are converted
     * with toTvAdIcons and passed on.
     */
    private fun loadFallbackImages() {
        if (iconFallbackImages.isNotEmpty()) {
            adsControlsManager.handleIconClick(iconFallbackImages.toTvAdIcons())
        }
    }

    /**
     * Draws the fallback at 600 by 300 on button two and makes that button non-clickable. Focus
     * moves to the exit button, which is then the only way to close the pop-up.
     */
    private fun setFallbackBitmap(fallbackBMP: Bitmap) {
        val scaledBitmap = scaleBitmap(fallbackBMP, 600, 300)
        Timber.d("Set Bitmap Fallback Image")
        iconButtonTwo.setImageBitmap(scaledBitmap)
        iconButtonTwo.isClickable = false
        iconExitButton.requestViewFocus()
    }

    /**
     * Reports learn-more and ad-skip to the view model before drawing the fallback image.
     */
    private fun openWtaPopUp(iconFallback: Bitmap) {
        Timber.d("Opening WTA Pop-up/Browser")
        viewModel.onLearnMoreClicked()
        viewModel.onAdSkipClicked()
        setFallbackBitmap(iconFallback)
    }

    /**
     * The true argument turns on filtering while scaling.
     */
    private fun scaleBitmap(bitmap: Bitmap, width: Int, height: Int): Bitmap =
        Bitmap.createScaledBitmap(bitmap, width, height, true)

    /**
     * Any quadrant outside the four returns null, and callers use safe calls, so nothing is drawn
     * or focused.
     */
    private fun iconButtonForQuadrant(quadrant: IconQuadrant) = when (quadrant) {
        IconQuadrant.TWO -> iconButtonTwo
        IconQuadrant.THREE -> iconButtonThree
        IconQuadrant.FOUR -> iconButtonFour
        IconQuadrant.ONE -> iconButtonOne
        else -> null
    }

    /**
     * Does nothing while the badge is hidden. It also makes the button clickable again, undoing
     * setFallbackBitmap.
     */
    private fun showIconBitmap(bitmap: Bitmap, iconButton: ImageButton?) {
        if (adContainer.visibility == View.VISIBLE) {
            iconButton?.apply {
                setImageBitmap(bitmap)
                requestViewFocus()
                isClickable = true
            }
        }
    }

    /**
     * Besides drawing the bitmap on button two and focusing it, this reports onAdFinished to the
     * view model, but only while the badge is visible.
     */
    private fun setTVAdBitmap(bitmap: Bitmap?) {
        if (adContainer.visibility == View.VISIBLE) {
            iconButtonTwo.setImageBitmap(bitmap)
            viewModel.onAdFinished()
            iconButtonTwo.requestViewFocus()
        }
    }

    companion object
}

package com.ralranex.adtech.ad.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.text.format.DateUtils
import android.view.KeyEvent
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.ralranex.adtech.ad.ui.WtaIconState.QuadrantHolder.IconQuadrant
import com.veltavo.adtech.eventstreams.AdTechEventStreamsCallbacks
import com.veltavo.player.common.core.Player
import com.veltavo.player.common.events.PlaybackStateEvent
import com.veltavo.player.common.models.Playable
import com.veltavo.player.common.models.timeline.LinearAd
import com.veltavo.player.common.models.timeline.Range
import com.veltavo.player.common.models.timeline.vastdata.IconData
import com.veltavo.player.common.models.timeline.vastdata.LinearAdData
import com.veltavo.player.ui.common.overlay.OverlayLayer
import com.veltavo.player.ui.common.overlay.PlayerCallbacks
import com.veltavo.player.ui.common.overlay.PlayerOverlay
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlin.math.ceil

/**
 * The server-side ad UI over the player, on its ads layer: the view model of its view
 * ([ServerSideAdOverlayView] over [AdOverlayView]). While a linear ad of the stream plays, it gives
 * the ad badge (a sponsor's ad has the sponsor label), "ad N of M" for a break of several ads, the
 * time left, skip (which plays on from the ad's end), learn more (the ad's click-through) and the
 * ad's "why this ad" icon in its corner, each as the config turns them on. Clicks go to the ad
 * UI's telemetry.
 */
class ServerSideAdOverlay(
    private val context: Context,
    private val config: ServerSideAdOverlayConfig,
    eventStreamsCallbacks: AdTechEventStreamsCallbacks?,
    private val telemetry: AdInteractionListener,
    private val bitmapLoader: BitmapLoader = GlideBitmapLoader(context, eventStreamsCallbacks),
) : ServerSideAdViewModel, PlayerOverlay, PlayerCallbacks {
    /** The screen's orientation: a change builds the view again. */
    val orientationMode = MutableLiveData<Int>()
    private val elementsVisibility = MutableLiveData(ServerSideAdUiElementsVisibility())
    private val adTimerText = MutableLiveData<String>()
    private val adCounterText = MutableLiveData<String>()
    private val playbackRange = MutableLiveData<Range>()
    private val adUiState = MutableLiveData<WtaIconState>()
    private val iconVisibility = MutableLiveData(IconElementVisibility())
    private val sponsorLabelText = MutableLiveData(context.getString(R.string.ad_sponsor_label))
    private val adPlaying = MutableLiveData<Boolean>()
    private val externalPageRequests = MutableLiveData<Pair<String, String>>()

    private val container = object : FrameLayout(context) {
        override fun onConfigurationChanged(newConfig: Configuration) {
            super.onConfigurationChanged(newConfig)
            orientationMode.value = newConfig.orientation
        }

        override fun dispatchKeyEvent(event: KeyEvent) = this@ServerSideAdOverlay.overlay.dispatchKeyEvent(event) || super.dispatchKeyEvent(event)
    }
    private val overlay: ServerSideAdOverlayView<AdOverlayView> = ServerSideAdOverlayView(config, this, this) { AdOverlayView(context) }
    private val disposables = CompositeDisposable()
    private val scope = MainScope()
    private var player: Player? = null
    private var playable = Playable(emptyList())
    private var playbackId = ""
    private var ad: LinearAd? = null
    private var streamPlayheadMs = 0L
    private var isPopUpOpen = false

    init {
        container.addView(overlay.view)
    }

    override fun getId(): String = overlay.id
    override fun getView(): ViewGroup = container
    override fun getLayer(): OverlayLayer = OverlayLayer.ADS
    override fun getPriority(): Int = overlay.getZOrder().toInt()

    override fun bind(player: Player) {
        this.player = player
        val events = player.events
        events.playbackStateEventsObservable.observeOn(AndroidSchedulers.mainThread()).subscribe { event ->
            when (event) {
                is PlaybackStateEvent.PlayerReadyEvent -> playbackId = event.sessionId
                is PlaybackStateEvent.PlayableLoadedEvent -> playable = event.playable()
                // Playback goes on after the "why this ad" page or image: it closes.
                is PlaybackStateEvent.PlaybackStartedEvent -> if (isPopUpOpen) closePopUp()
                else -> Unit
            }
        }.addTo(disposables)
        events.activeRangeChangeObservable.observeOn(AndroidSchedulers.mainThread())
            .subscribe { onRange(it.range, it.playheadData.streamPlayheadMs) }.addTo(disposables)
        events.playbackProgressObservable.observeOn(AndroidSchedulers.mainThread())
            .subscribe { onPlayhead(it.progress().streamPlayheadMs) }.addTo(disposables)
    }

    private fun onRange(range: Range, playheadMs: Long) {
        val linearAd = range as? LinearAd
        ad = linearAd
        if (linearAd == null) {
            elementsVisibility.value = ServerSideAdUiElementsVisibility()
            iconVisibility.value = IconElementVisibility()
            return
        }
        val data = linearAd.getData()
        val ads = linearAd.parent.children.filter { it.index != -1 }
        elementsVisibility.value = ServerSideAdUiElementsVisibility(
            isLearnMoreVisible = config.isLearnMoreEnabled == true && !data.clickThrough.isNullOrEmpty(),
            isAdTimerVisible = config.isAdTimerEnabled,
            isAdBadgeVisible = config.isAdBadgeEnabled,
            isSponsorLabelVisible = data.type == LinearAdData.Type.SPONSOR,
            isAdCounterVisible = config.isAdCounterEnabled && ads.size > 1,
            isAdSkipVisible = config.isAdSkipEnabled,
        )
        adCounterText.value = context.getString(R.string.ad_counter_text, "${linearAd.index + 1}", "${ads.size}")
        data.clickThrough?.let { externalPageRequests.value = it to data.adId }
        onPlayhead(playheadMs)
        playbackRange.value = linearAd
        iconVisibility.value = IconElementVisibility()
        data.icons.firstOrNull()?.let { showIcon(linearAd, it) }
    }

    private fun onPlayhead(playheadMs: Long) {
        streamPlayheadMs = playheadMs
        val ad = ad ?: return
        val secondsLeft = ceil((ad.endTime - playheadMs).coerceAtLeast(0) / 1000.0).toLong()
        adTimerText.value = DateUtils.formatElapsedTime(secondsLeft)
    }

    /** Loads the icon's image, and the image for its click offline, then shows it in its corner. */
    private fun showIcon(linearAd: LinearAd, icon: IconData) = scope.launch {
        val bitmap = bitmapLoader.loadBitmap(icon.staticResource)
        val fallback = icon.fallbackImages.firstOrNull()?.let { bitmapLoader.loadBitmap(it.staticResource) }
        if (ad !== linearAd || bitmap == null) return@launch
        val quadrant = when {
            icon.yPosition == "bottom" && icon.xPosition == "right" -> IconQuadrant.FOUR
            icon.yPosition == "bottom" -> IconQuadrant.THREE
            icon.xPosition == "right" -> IconQuadrant.TWO
            else -> IconQuadrant.ONE
        }
        iconVisibility.value = IconElementVisibility(quadrant)
        adUiState.value = WtaIconState(
            bitmap, quadrant, icon.clickThrough, fallback, config.isGoogleWTAEnabled, icon.program, icon.fallbackImages,
        )
    }

    /** The ad plays again: the view closes the "why this ad" image or page, once (a rebuilt view has none open). */
    private fun closePopUp() {
        isPopUpOpen = false
        adPlaying.value = true
        adPlaying.value = false
    }

    override fun getElementsVisibility(): LiveData<ServerSideAdUiElementsVisibility> = elementsVisibility
    override fun getAdTimerText(): LiveData<String> = adTimerText
    override fun getAdCounterText(): LiveData<String> = adCounterText
    override fun getPlaybackRange(): MutableLiveData<Range> = playbackRange
    override fun getAdUiState(): MutableLiveData<WtaIconState> = adUiState
    override fun getIconVisibility(): LiveData<IconElementVisibility> = iconVisibility
    override fun getSponsorLabelText(): LiveData<String> = sponsorLabelText
    override fun isAdPlaying(): MutableLiveData<Boolean> = adPlaying
    override fun getExternalPageRequests(): LiveData<Pair<String, String>> = externalPageRequests

    override fun onAdFinished() {
        isPopUpOpen = false
    }

    override fun onAdClicked() = interaction("ad", ad?.getData()?.clickThrough.orEmpty(), "")

    /** Plays on from the ad's end, where the skip button shows. */
    override fun onAdSkipClicked() {
        val ad = ad ?: return
        if (elementsVisibility.value?.isAdSkipVisible != true) return
        interaction("skip", "", context.getString(R.string.ad_skip))
        player?.skip(ad.endTime - streamPlayheadMs)
    }

    override fun onLearnMoreClicked() =
        interaction("learn-more", ad?.getData()?.clickThrough.orEmpty(), context.getString(R.string.ad_learn_more))

    /** The "why this ad" image or page closes. */
    override fun onShareClicked() {
        isPopUpOpen = false
        iconVisibility.value = iconVisibility.value?.copy(isIconExitButtonVisible = false)
    }

    /** The "why this ad" page opens, or offline its image with the button that closes it. */
    override fun onIconClicked() {
        val icon = adUiState.value ?: return
        isPopUpOpen = true
        iconVisibility.value = IconElementVisibility(icon.iconQuadrant, isIconExitButtonVisible = true)
        interaction("why-this-ad", icon.iconClickUrl.orEmpty(), icon.programName)
    }

    override fun openExternalPage(url: String, activity: Activity) =
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))

    /** The view is this overlay's own container's child: the container is the player's. */
    override fun attachToOverlayContainer(parentOverlayId: FrameLayout) = Unit

    /** Back closes the "why this ad" image or page while it is open. */
    fun handleBackKey(event: KeyEvent): Boolean {
        if (!isPopUpOpen || event.keyCode != KeyEvent.KEYCODE_BACK) return false
        if (event.action == KeyEvent.ACTION_UP) closePopUp()
        return true
    }

    override fun refreshOverlay(id: String) {
        container.removeAllViews()
        container.addView(overlay.view)
    }

    fun dispose() {
        disposables.clear()
        scope.cancel()
    }

    override fun release() = overlay.release()

    private fun interaction(element: String, targetUri: String, targetText: String) =
        telemetry.onAdInteraction(playable, AdInteractionListener.AdInteractionPayload(playbackId, element, targetUri, targetText))
}

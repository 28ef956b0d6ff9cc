/*
 * Drives an interactive BrightLine ad overlay from player events and reports on it. Each loaded
 * playable is checked with the capability checker; if it passes, its ad break start and end events
 * show the view, load the adapter, run a countdown and ad counter, and switch player overlays and
 * focus. When it fails, no ad break events reach this code. Adapter events then move focus, end
 * the ad, and send errors and conversions to the event stream sink and the optional telemetry
 * tracker. The playable, session ids, current break, playing flag and playheads are fields shared
 * by all these paths, and release() disposes every subscription.
 */
package com.veltavo.adtech.sdk.brightline.viewmodel

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import com.veltavo.adtech.common.SchedulerProvider
import com.veltavo.adtech.core.models.StreamFeature
import com.veltavo.adtech.eventstreams.EventStreamSink
import com.veltavo.adtech.sdk.brightline.BrightLineStateSource
import com.veltavo.adtech.sdk.brightline.BrightLineTracker
import com.veltavo.adtech.sdk.brightline.CapabilityChecker
import com.veltavo.adtech.sdk.brightline.ViewProvider
import com.veltavo.adtech.sdk.brightline.adapter.BrightLineAdapter
import com.veltavo.adtech.sdk.brightline.adapter.events.AdapterErrorType
import com.veltavo.adtech.sdk.brightline.adapter.events.AdapterEvent
import com.veltavo.adtech.sdk.brightline.eventstreams.BrightLineConversionEvent
import com.veltavo.adtech.sdk.brightline.eventstreams.BrightLineErrorEvent
import com.veltavo.adtech.sdk.brightline.mapper.serializeAdPayload
import com.veltavo.adtech.sdk.brightline.observables.observeAdBreaks
import com.veltavo.adtech.sdk.brightline.observables.models.AdBreakEvent
import com.veltavo.adtech.sdk.brightline.view.BrightLineView
import com.veltavo.adtech.sdk.playerservices.toStreamFeatures
import com.veltavo.adtech.sdk.telemetry.AdMetadata
import com.veltavo.player.common.events.EventConsumer
import com.veltavo.player.common.events.PlaybackProgressEvent
import com.veltavo.player.common.events.PlaybackStateEvent
import com.veltavo.player.common.models.Playable
import com.veltavo.player.common.models.timeline.LinearAd
import com.veltavo.player.common.models.timeline.Range
import com.veltavo.player.ui.common.overlay.OverlayCallbacks
import com.ralranex.adtech.ad.ui.TimeFormatter
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.ofType
import java.util.Formatter
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.system.measureTimeMillis
import timber.log.Timber

/**
 * measureTime is injectable so load time can be controlled, and the same stringBuilder is handed
 * to both formatter and timeFormatter.
 */
@Suppress("TooManyFunctions")
internal class BrightLineViewModel(
    private val id: String,
    playerEvents: EventConsumer,
    private val playerOverlayCallbacks: OverlayCallbacks,
    private val eventStreamsCallbacks: EventStreamSink?,
    private val brightLineAdapter: BrightLineAdapter,
    private val userTrackingUseCase: CapabilityChecker = CapabilityChecker(),
    private val measureTime: (() -> Unit) -> Long = { measureTimeMillis(it) },
    private val schedulerProvider: SchedulerProvider = SchedulerProvider.createDefault(),
    private val viewProvider: ViewProvider,
    private val stringBuilder: StringBuilder = StringBuilder(),
    private val formatter: Formatter = Formatter(stringBuilder, Locale.getDefault()),
    private val timeFormatter: TimeFormatter = TimeFormatter(stringBuilder, formatter),
    private val brightlineTelemetry: BrightLineTracker?
) : BrightLineStateSource {

    // Set from each loaded event whose playable is non-null; being lateinit, any read before the
    // first such event throws.
    lateinit var playable: Playable
    // Set in startAd; reportClick sends a conversion event only while it is non-null.
    private var adSessionId: String? = null
    // Both playheads are overwritten by every progress event and read by the countdown and the
    // telemetry reports.
    private var streamPlayheadMs: Long = 0L
    private var contentPlayheadMs: Long = 0L

    // Gates countdown ticks and makes endAd act only once per ad.
    private var isAdPlaying: Boolean = false
    // Null outside a break, so clicks then report empty target strings and slow loads send no
    // telemetry.
    private var currentAdBreak: AdBreakEvent.AdBreakStart? = null
    private var sessionId: String = ""

    // Values are posted with postValue, so they can be set off the main thread.
    override val countdownText: MutableLiveData<String> = MutableLiveData()
    override val adCounter: MutableLiveData<Pair<String, String>> = MutableLiveData()
    val progress: MutableLiveData<Int> = MutableLiveData()

    // Per-ad timers are kept apart so resetAdState can clear them while the player subscriptions
    // live until release.
    private val disposables = CompositeDisposable()
    private val timerDisposables = CompositeDisposable()

    private companion object {
        private const val SLOW_LOAD_THRESHOLD_MS = 500L
    }

    init {
        // Each loaded event records the session id and playable before deciding whether to observe
        // ad breaks.
        playerEvents
            .playbackStateEventsObservable
            .ofType<PlaybackStateEvent.PlayableLoadedEvent>()
            // Each playable replaces the ad breaks of the one before; with flatMap those went on, so
            // a later playable that fails the capability check still showed the earlier one's ads.
            .switchMap { event ->
                sessionId = event.sessionId()
                event.playable()?.let { playable = it }
                val streamFeatures: Set<StreamFeature> = event.playable().toStreamFeatures()
                // Playables not allowed BrightLine yield an empty stream, which under switchMap
                // also drops the previous playable's breaks.
                if (userTrackingUseCase.isBrightLineAllowed(streamFeatures)) {
                    observeAdBreaks(playerEvents)
                } else {
                    Observable.empty<AdBreakEvent>()
                }
            }
            .subscribe(
                ::onAdBreakEvent,
                { error -> Timber.e(error) }
            )
            .addTo(disposables)

        // Keeps the playhead fields current for countdowns and error reports.
        playerEvents
            .playbackProgressObservable
            .subscribe {
                updatePlayhead(it)
            }
            .addTo(disposables)

        // Adapter errors are logged; an Rx error ends that subscription.
        brightLineAdapter
            .observeEvents()
            .subscribe(
                ::onAdapterEvent,
                { error -> Timber.e(error) }
            )
            .addTo(disposables)
    }

    // Uses the current stream playhead while it lies inside the ad, otherwise the ad start
    private fun resolveAdStart(adEndTimeMs: Long, adStartTime: Long): Long {
        // Example: an ad from 10000 to 40000 with the playhead at 25000 returns 25000, leaving
        // 15000; with the playhead at 5000 it returns 10000, leaving 30000.
        return if (streamPlayheadMs in adStartTime..adEndTimeMs) {
            streamPlayheadMs
        } else {
            adStartTime
        }
    }

    private fun startCountdown(rangeId: String, endTimeMs: Long?, startTimeMs: Long?) {
        // No countdown runs unless both positions are known.
        if (endTimeMs != null && startTimeMs != null) {
            // startWith emits at once so the text appears without waiting a second; ticks come on
            // the computation scheduler and are handled on the UI scheduler.
            Observable.interval(1L, TimeUnit.SECONDS, schedulerProvider.computation()).startWith(1L).observeOn(
                schedulerProvider.ui()
            ).subscribe {
               // Each tick recomputes from the latest stream playhead rather than counting down a
               // fixed value.
               if (isAdPlaying) {
                   val adEndTimeMs = endTimeMs
                   val adStartTimeMs = startTimeMs

                   val retrieveAdStart = resolveAdStart(adEndTimeMs, adStartTimeMs)
                   val durationLeft = adEndTimeMs - retrieveAdStart

                   Timber.d(
                       "startAdCountDownTimer() Brightline - " +
                           "rangeId: $rangeId, adEndTimeMs: $adEndTimeMs, adStartTime: $adStartTimeMs, " +
                           "currentStreamPlayheadPosition: $streamPlayheadMs, durationLeft: $durationLeft"
                   )

                   countdownText.postValue(timeFormatter.format(durationLeft))
               }
            }.addTo(timerDisposables)
        }
    }

    @SuppressLint("TimberArgCount")
    private fun updateAdCounter(rangeId: String, adIndex: Int, adBreak: List<Range>) {
        // adIndex is zero-based, so it is shown one-based.
        val currentAdIndex = adIndex + 1
        // Only LinearAd children with an index other than -1 count. Example: children of two
        // indexed LinearAds, one with index -1 and one other range give a total of 2, so adIndex 0
        // posts ("1", "2").
        val totalAdsInBreak = adBreak.filterIsInstance<LinearAd>().filter { it.index != -1 }.size
        Timber.d(
            "updateAdCounter() - " +
                "rangeId: $rangeId, currentAdIndex: $currentAdIndex, totalAdsInBreak: $totalAdsInBreak"
        )
        adCounter.postValue(Pair("$currentAdIndex", "$totalAdsInBreak"))
    }

    private fun onAdBreakEvent(event: AdBreakEvent) {
        when (event) {
            is AdBreakEvent.AdBreakStart -> {
                // The break is stored before startAd so reportSlowLoad inside it can attach the
                // break to telemetry.
                currentAdBreak = event
                updateAdCounter(event.id, event.adIndex, event.adBreak.children)
                startCountdown(event.id, event.endPosition, event.startPosition)
                // The event's apiFramework is passed as adData and its creativeUrl as adSessionId.
                startAd(event.apiFramework, event.creativeUrl)
            }
            is AdBreakEvent.AdBreakEnd -> {
                // endAd runs before the break is cleared, matching the start order.
                endAd()
                currentAdBreak = null
            }
        }
    }

    private fun onAdapterEvent(event: AdapterEvent) {
        when (event) {
            is AdapterEvent.AdapterShownEvent -> {
                // A shown adapter takes overlay focus for this id and shows the view.
                playerOverlayCallbacks.requestFocus(id)
                showBrightLineView()
            }
            is AdapterEvent.AdapterLoadedEvent -> showAdOverlay()
            is AdapterEvent.AdapterHiddenEvent -> hideAdOverlay()
            is AdapterEvent.AdapterEndedEvent -> endAd()
            is AdapterEvent.ErrorEvent -> reportError(event.message(), event.errorType())
            is AdapterEvent.ConversionEvent -> reportClick(event.conversion())
        }
    }

    // Conversions go to the sink only with an ad session id; the telemetry click uses the current
    // break's click-through and creative name.
    internal fun reportClick(conversion: String) {
        adSessionId?.let {
            eventStreamsCallbacks?.sendConversionEvent(BrightLineConversionEvent(it, conversion))
        }

        brightlineTelemetry?.trackInteraction(
            playable,
            BrightLineTracker.InteractionPayload(
                playbackId = sessionId,
                contentId = playable.contentId,
                action = AdMetadata.CLICK,
                targetURI = currentAdBreak?.let { it.adData.clickThrough } ?: "",
                targetText = currentAdBreak?.let { it.adData.adSourceMetadata.creativeName } ?: "",
            )
        )
    }

    // Every error is sent to the sink first; only the four listed types also go to telemetry, and
    // a null or other type stops there.
    internal fun reportError(message: String, errorType: AdapterErrorType?) {
        eventStreamsCallbacks?.sendErrorEvent(createErrorEvent(message))
        when (errorType) {
            AdapterErrorType.BRIGHTLINE_SDK_LOAD_ERROR -> {
                brightlineTelemetry?.reportSdkLoadError(message, playable, contentPlayheadMs, streamPlayheadMs, sessionId)
            }
            AdapterErrorType.BRIGHTLINE_MANIFEST_UNAVAILABLE_ERROR -> {
                brightlineTelemetry?.reportManifestUnavailableError(message, playable, contentPlayheadMs, streamPlayheadMs, sessionId)
            }
            AdapterErrorType.BRIGHTLINE_AD_UNAVAILABLE_ERROR -> {
                brightlineTelemetry?.reportAdUnavailableError(message, playable, contentPlayheadMs, streamPlayheadMs, sessionId)
            }
            AdapterErrorType.BRIGHTLINE_WEBVIEW_ERROR -> {
                brightlineTelemetry?.reportWebViewError(message, playable, contentPlayheadMs, streamPlayheadMs, sessionId)
            }
            else -> {
            }
        }
    }

    private fun createErrorEvent(message: String): BrightLineErrorEvent {
        return BrightLineErrorEvent(message)
    }

    // Disposed composites cannot be reused, so this instance stays inactive afterwards.
    internal open fun release() {
        disposables.dispose()
        timerDisposables.dispose()
        // Clear the weak reference to the view
        viewProvider.getView().clear()
    }

    private fun updatePlayhead(playbackProgressEvent: PlaybackProgressEvent) {
        // Both playheads come from the same progress value; the stream playhead is posted as an
        // Int for progress observers.
        this.streamPlayheadMs = playbackProgressEvent.progress().streamPlayheadMs
        this.contentPlayheadMs = playbackProgressEvent.progress().contentPlayheadMs
        progress.postValue(streamPlayheadMs.toInt())
    }

    // Shows the view, loads the adapter, then turns off the listed player overlays and enables
    // only this one.
    private fun startAd(adData: String, adSessionId: String) {
        this.adSessionId = adSessionId
        isAdPlaying = true
        showBrightLineView()

        // Only the time spent inside the load call is measured.
        val timeToLoadInMillis = measureTime {
            brightLineAdapter.load(serializeAdPayload(adData, adSessionId))
        }

        // Report slow ad load telemetry if threshold exceeded
        reportSlowLoad(timeToLoadInMillis)

        playerOverlayCallbacks.setOverlayEnabled("player_controls", false)
        playerOverlayCallbacks.setOverlayEnabled("server_side_ad_overlay", false)
        playerOverlayCallbacks.setOverlayEnabled("age_rating_overlay", false)
        playerOverlayCallbacks.setOverlayEnabled("ratings-advisory-overlay", false)
        playerOverlayCallbacks.setOverlayEnabled(id, true)
    }

    internal fun endAd() {
        // Stopping, releasing focus and disabling the overlay happen once; a second call only
        // clears the flag again.
        if (isAdPlaying) {
            brightLineAdapter.stop()
            playerOverlayCallbacks.releaseFocus(id)
            playerOverlayCallbacks.setOverlayEnabled(id, false)
            resetAdState()
        }
        isAdPlaying = false
    }

    private fun showAdOverlay() {
        // A loaded adapter gives focus back to the player; a hidden one takes it again.
        playerOverlayCallbacks.releaseFocus(id)
    }

    private fun hideAdOverlay() {
        playerOverlayCallbacks.requestFocus(id)
    }

    internal fun showBrightLineView() {
        // The view is held by a reference that may already be empty, in which case nothing is
        // shown; the cast assumes the provided view is a BrightLineView.
        viewProvider.getView().get()?.let {
            val brightLineView = it as BrightLineView
            brightLineView.show()
        }
    }

    internal fun showBrightLineError() {
        viewProvider.getView().get()?.let {
            val brightLineView = it as BrightLineView
            brightLineView.showError()
        }
    }

    private fun hideBrightLineView() {
        viewProvider.getView().get()?.let {
            val brightLineView = it as BrightLineView
            brightLineView.hide()
        }
    }

    private fun resetAdState() {
        // Empties the countdown, cancels this ad's timers with clear so the composite accepts the
        // next ad's timers, and hides the view.
        countdownText.postValue("")
        timerDisposables.clear()
        hideBrightLineView()
    }

    fun reportSlowLoad(loadTimeInMillis: Long) {
        // The check is strictly greater: 750 ms is reported, 500 ms is not. The sink always gets
        // the event, telemetry only while a break is current.
        if (loadTimeInMillis > SLOW_LOAD_THRESHOLD_MS) {
            eventStreamsCallbacks?.sendErrorEvent(createErrorEvent("BrightLine Load Time in millis $loadTimeInMillis"))

            currentAdBreak?.let {
                brightlineTelemetry?.reportSlowAdLoad("", playable, it, contentPlayheadMs, streamPlayheadMs, sessionId)
            }
        }
    }
}

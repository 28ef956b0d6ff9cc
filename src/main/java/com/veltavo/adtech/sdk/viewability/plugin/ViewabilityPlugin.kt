/*
 * Fires viewability tracking URLs for linear ads as playback moves. onAdEvent loads the ad's
 * viewable impressions and stores them, each with a trigger time. Later progress events, non-fatal
 * errors and player exit pick the viewable, view-undetermined or not-viewable URLs from that
 * stored set and request each one through the repository. All subscriptions share one
 * CompositeDisposable, which reset clears together with the stored impressions.
 */
package com.veltavo.adtech.sdk.viewability.plugin

import com.veltavo.adtech.sdk.playerservices.PlayerServices
import com.veltavo.adtech.sdk.viewability.ViewabilityRepository
import com.veltavo.player.common.events.PlaybackProgressEvent
import com.veltavo.player.common.events.PlaybackStateEvent
import com.veltavo.player.common.models.timeline.LinearAd
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import timber.log.Timber

internal class ViewabilityPlugin(
    private val defaultInScreenTime: Double,
    private val pluginRepository: ViewabilityRepository
) {

    /**
     * Set from the last ad data that had viewable impressions. It is null at first and after
     * reset, and while it is null the event handlers do nothing.
     */
    private var currentImpressions: ImpressionUrls? = null

    private val disposables = CompositeDisposable()

    /**
     * Clearing cancels pending ad data loads and URL requests, but the plugin itself stays usable
     * for the next ad.
     */
    fun reset() {
        disposables.clear()
        currentImpressions = null
    }

    fun onAdEvent(ad: LinearAd) {
        Timber.tag("Viewability").d("onAdEvent viewableImpressions")
        PlayerServices.linearAdData(ad)
            .subscribe { data ->
                val impressions = data.viewableImpressions
                // When the ad data has no viewable impressions, the impressions stored earlier are
                // kept.
                if (impressions != null) {
                    val impressionUrls = mutableListOf<Impression>()
                    impressions.forEach { impression ->
                        Timber.tag("Viewability")
                            .d("ad.startTime ${ad.startTime}  ")
                        Timber.tag("Viewability")
                            .d("inScreenTime ${impression.inScreenTime ?: defaultInScreenTime}  ")
                        // A missing inScreenTime falls back to the constructor default. For
                        // example, startTime 60000 with inScreenTime 2 gives triggerTime 62000.
                        val inScreenTime = impression.inScreenTime ?: defaultInScreenTime
                        Timber.tag("Viewability")
                            .d("triggerTime ${ad.startTime + inScreenTime * 1000}")
                        val impressionUrl = Impression(
                            triggerTime = ad.startTime + (impression.inScreenTime
                                ?: defaultInScreenTime) * 1000,
                            viewable = impression.viewable,
                            notViewable = impression.notViewable,
                            viewUndetermined = impression.viewUndetermined
                        )
                        impressionUrls.add(impressionUrl)
                    }
                    currentImpressions = ImpressionUrls(
                        impressions = impressionUrls
                    )
            }
            Timber.tag("Viewability")
                .d("onAdEvent getDataRx call completes  ")
        }.addTo(disposables)
    }

    fun onErrorEvent(error: PlaybackStateEvent.PlayerErrorEvent) {
        currentImpressions?.let { urls ->
            if (!error.isFatal()) {
                val vuUrls = urls.viewUndetermined()
                Timber.tag("Viewability")
                    .d("onErrorEvent: Perform requests for view undetermined: $vuUrls")
                requestUrls(vuUrls)
            }
        }
    }

    fun onPlayerExit() {
        currentImpressions?.let { urls ->
            val notViewableUrls = urls.notViewable()
            Timber.tag("Viewability")
                .d("onPlayerExit: Perform requests for not viewabile impressions: $notViewableUrls")
            requestUrls(notViewableUrls)
        }
    }

    fun onProgressEvent(event: PlaybackProgressEvent) {
        currentImpressions?.let { urls ->
            val viewableUrls = urls.viewable(playheadMillis = event.progress().streamPlayheadMs)
            Timber.tag("Viewability")
                .d("onProgressEvent:Perform requests for viewabile impressions: $viewableUrls")

            requestUrls(viewableUrls)

        }
    }

    private fun requestUrls(urls: List<String>) {

        // An empty list only logs and makes no requests.
        if (!urls.isNullOrEmpty()) {
            urls.forEach { url ->
                Timber.tag("Viewability").d("Viewability URL : ${url}")
                // Each URL gets its own request, tracked in the shared disposables so that reset
                // cancels any still running. Both success and error results are ignored.
                pluginRepository.requestUrl(url)
                    .subscribe({ }, { })
                    .addTo(disposables)
            }
        } else {
            Timber.d("Urls list is null or empty")
        }
    }
}

package com.veltavo.adtech.sdk.pauseads

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.ralranex.adtech.ad.ui.GlideBitmapLoader
import com.veltavo.adtech.common.Delay
import com.veltavo.adtech.common.models.DeviceType
import com.veltavo.adtech.core.models.SessionModel
import com.veltavo.adtech.core.models.ads.PauseAd
import com.veltavo.adtech.eventstreams.AdTechEventStreamsCallbacks
import com.veltavo.adtech.pauseads.PauseAdsMode
import com.veltavo.adtech.pauseads.domain.PauseBeacon
import com.veltavo.adtech.pauseads.domain.interactor.BeaconEmitter
import com.veltavo.adtech.pauseads.domain.interactor.BeaconListener
import com.veltavo.adtech.pauseads.domain.interactor.ImageRepository
import com.veltavo.adtech.pauseads.domain.interactor.PauseAdFetcher
import com.veltavo.adtech.pauseads.domain.interactor.PauseAdsInteractor
import com.veltavo.adtech.pauseads.domain.interactor.PauseStream
import com.veltavo.adtech.pauseads.domain.interactor.PlayerState
import com.veltavo.adtech.sdk.defaultsdk.AdTechConfig
import com.veltavo.adtech.sdk.pauseads.playerservices.PauseAdsPlayerServices
import com.veltavo.adtech.sdk.pauseads.telemetry.PauseAdsTelemetryReporter
import com.veltavo.adtech.sdk.pauseads.viewmodel.PauseAdOverlayViewModel
import com.veltavo.player.common.core.Player
import com.veltavo.player.ui.common.overlay.OverlayCallbacks
import com.veltavo.player.ui.common.overlay.OverlayLayer
import com.veltavo.player.ui.common.overlay.OverlayResult
import com.veltavo.player.ui.common.overlay.PlayerOverlay
import io.reactivex.Observable
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/** Pause ads take the config section's ad settings as they are. */
fun toPauseAdsConfig(adConfig: AdTechConfig.PauseAds.AdConfig): AdTechConfig.PauseAds.AdConfig = adConfig

/**
 * Pause ads over the player, on its ads layer: when a stream that takes pause ads is paused over
 * its content and left idle for [requestDelayMs], the stream's pause ad (or, with a
 * [dynamicAdFetcher], one fetched for the pause) shows full screen and its impression beacons are
 * sent; playing on, seeking or leaving the content hides it and sends its completion beacons.
 */
class PauseAdsOverlay(
    config: AdTechConfig.PauseAds.AdConfig,
    context: Context,
    private val httpClient: OkHttpClient,
    private val dynamicAdFetcher: PauseAdFetcher?,
    private val requestDelayMs: Long,
    displayDurationMs: Long,
    layout: String?,
    eventStreamsCallbacks: AdTechEventStreamsCallbacks?,
    sessions: Observable<SessionModel>,
    private val sessionFlow: Flow<SessionModel>,
    private val deviceType: DeviceType,
    private val telemetry: PauseAdsTelemetryReporter?,
) : PlayerOverlay, OverlayCallbacks {
    private val view = FrameLayout(context).apply { visibility = View.GONE }
    private val imageView = ImageView(context).apply { scaleType = ImageView.ScaleType.FIT_CENTER }
    private val viewModel = PauseAdOverlayViewModel(ID, this)
    private val bitmapLoader = GlideBitmapLoader(context, eventStreamsCallbacks)
    /** The bound player's work; the overlay outlives each player (the ad SDK's overlays serve the next one). */
    private var scope: CoroutineScope? = null

    init {
        view.addView(imageView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
    }

    override fun getId(): String = ID
    override fun getView(): ViewGroup = view
    override fun getLayer(): OverlayLayer = OverlayLayer.ADS
    override fun getPriority(): Int = 0

    override fun bind(player: Player) {
        val interactor = PauseAdsInteractor(
            pauseAdIdleDelay = Delay(requestDelayMs),
            playerUIAdapter = viewModel.interactor,
            imageRepository = object : ImageRepository {
                override suspend fun fetchImage(url: String): Bitmap =
                    bitmapLoader.loadBitmap(url) ?: throw IOException("The pause ad's image $url did not load.")
            },
            dynamicPauseAdsRepository = dynamicAdFetcher,
            debounceDelay = requestDelayMs,
            mode = if (dynamicAdFetcher != null) PauseAdsMode.Dynamic else PauseAdsMode.None,
            beaconEmitter = HttpBeaconEmitter(httpClient),
            eventStreamsAdapter = NoEventStreams,
            telemetryLogger = telemetry,
        )
        val scope = MainScope().also { scope = it }
        scope.launch { viewModel.image.collect { imageView.setImageBitmap(it) } }
        scope.launch { interactor.observePauseAds(PauseAdsPlayerServices(player.events, scope, sessionFlow, deviceType)) }
    }

    override fun requestShowOverlay(id: String): OverlayResult {
        view.visibility = View.VISIBLE
        return OverlayResult.Allowed
    }

    override fun requestHideOverlay(id: String): OverlayResult {
        view.visibility = View.GONE
        return OverlayResult.Allowed
    }

    /** The pause ad hides no other overlay, so there is nothing to put back. */
    override fun resetOverlays() = Unit

    override fun hideOverlays() {
        view.visibility = View.GONE
    }

    override fun release() {
        scope?.cancel()
        view.visibility = View.GONE
    }

    /** Sends a beacon with a GET; a 2xx answer counts as sent. */
    private class HttpBeaconEmitter(private val httpClient: OkHttpClient) : BeaconEmitter {
        override suspend fun emit(beacon: PauseBeacon): BeaconEmitter.Result = withContext(Dispatchers.IO) {
            httpClient.newCall(Request.Builder().url(beacon.beacon.url).build()).execute().use { response ->
                if (response.isSuccessful) BeaconEmitter.Result.Sent(response.code) else BeaconEmitter.Result.Refused(response.code)
            }
        }
    }

    /** The app hands the ad SDK no event streams to tell of the beacons. */
    private object NoEventStreams : BeaconListener {
        override fun startBeacon(beacon: PauseBeacon, beaconIndex: Int, pauseAd: PauseAd, stream: PauseStream, pausedAt: PlayerState.Paused) = Unit
        override fun completeBeacon(beacon: PauseBeacon, beaconIndex: Int, pauseAd: PauseAd, stream: PauseStream, pausedAt: PlayerState.Paused) = Unit
    }

    private companion object {
        const val ID = "pause_ad_overlay"
    }
}

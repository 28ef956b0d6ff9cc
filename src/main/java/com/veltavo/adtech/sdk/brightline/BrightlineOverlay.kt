package com.veltavo.adtech.sdk.brightline

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.isVisible
import com.veltavo.adtech.core.models.SessionModel
import com.veltavo.adtech.eventstreams.AdTechEventStreamsCallbacks
import com.veltavo.adtech.sdk.defaultsdk.AdTechConfig
import com.veltavo.adtech.sdk.telemetry.TelemetryDispatcher
import com.veltavo.player.common.core.Player
import com.veltavo.player.ui.common.overlay.OverlayCallbacks
import com.veltavo.player.ui.common.overlay.OverlayLayer
import com.veltavo.player.ui.common.overlay.OverlayResult
import com.veltavo.player.ui.common.overlay.PlayerOverlay
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/** BrightLine takes the config section's settings as they are. */
fun toBrightlineConfig(settings: AdTechConfig.Brightline.Settings): AdTechConfig.Brightline.Settings = settings

/** BrightLine may track the viewer while a session allows ad tracking. */
fun createBrightlineEnabledFlow(sessions: StateFlow<SessionModel?>, scope: CoroutineScope): StateFlow<Boolean> =
    sessions.map { it != null && it.limitAdTracking != true }.stateIn(scope, SharingStarted.Eagerly, false)

/**
 * BrightLine's interactive ads over the player, on its ads layer: for each player it is bound to,
 * [BrightLineOverlayFactory] makes the overlay that shows a linear ad's BrightLine companion while
 * the ad plays. As the player's overlay host it turns the player's other overlays on and off by
 * their ids, gives back those it turned off once the overlay is turned off, and gives the overlay the keys.
 */
class BrightlineOverlay(
    context: Context,
    eventStreamsCallbacks: AdTechEventStreamsCallbacks?,
    config: AdTechConfig.Brightline.Settings,
    isDebug: Boolean,
    enabledFlow: StateFlow<Boolean>,
    telemetry: TelemetryDispatcher?,
) : PlayerOverlay, OverlayCallbacks {
    /** One config for this overlay and the one it makes, whose view model asks for itself by this id. */
    private val overlayConfig = createBrightLineOverlayConfig()
    private val factory = BrightLineOverlayFactory(
        context,
        eventStreamsCallbacks,
        overlayConfig = overlayConfig,
        debugEnabled = isDebug,
        trackingEnabled = enabledFlow,
        telemetry = telemetry,
    )
    private val view = FrameLayout(context)
    /** The bound player's overlay; the ad SDK's overlays serve the next player too. */
    private var overlay: PlayerOverlay? = null

    override fun getId(): String = overlayConfig.id
    override fun getView(): ViewGroup = view
    override fun getLayer(): OverlayLayer = overlayConfig.layer
    override fun getPriority(): Int = overlayConfig.priority

    override fun bind(player: Player) {
        release()
        overlay = factory.createOverlay(player.events, this).also {
            view.addView(it.getView(), FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        }
    }

    /** The player's overlays that this one turned off, each with whether it showed, given back when this one is turned off. */
    private val turnedOff = HashMap<View, Boolean>()

    override fun setOverlayEnabled(id: String, enabled: Boolean) {
        if (id == overlayConfig.id) {
            view.isVisible = enabled
            if (!enabled) turnedOff.onEach { (other, shown) -> other.isVisible = shown }.clear()
        } else (view.parent as? ViewGroup)?.findViewWithTag<View>(id)?.let { other ->
            if (!enabled) turnedOff.putIfAbsent(other, other.isVisible)
            other.isVisible = enabled
        }
    }

    override fun requestFocus(id: String) {
        view.isFocusable = true
        view.requestFocus()
    }

    override fun releaseFocus(id: String) {
        view.clearFocus()
        view.isFocusable = false
    }

    override fun requestShowOverlay(id: String): OverlayResult = OverlayResult.Allowed.also { setOverlayEnabled(id, true) }
    override fun requestHideOverlay(id: String): OverlayResult = OverlayResult.Allowed.also { setOverlayEnabled(id, false) }
    override fun resetOverlays() = Unit
    override fun hideOverlays() = setOverlayEnabled(overlayConfig.id, false)

    override fun release() {
        overlay?.release()
        overlay = null
        view.removeAllViews()
    }
}

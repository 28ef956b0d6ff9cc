package com.veltavo.tve.player.overlay.error

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.veltavo.luna.features.callback.CallbackHandler
import com.veltavo.luna.presentation.viewmodel.CallbackAction
import com.veltavo.player.common.core.Player
import com.veltavo.player.common.events.PlaybackStateEvent
import com.veltavo.player.common.utils.PlaybackErrorCodes
import com.veltavo.player.playbackinfo.ResolverException
import com.veltavo.player.ui.common.overlay.OverlayLayer
import com.veltavo.player.ui.common.overlay.PlayerOverlay
import com.veltavo.tve.ui.components.views.TVPlayerErrorView
import com.travelchannel.watcher.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/** How the error overlay looks. */
class ErrorOverlayOptions

/** The error overlay's id and place among the overlays, and whether its action button retries the video. */
data class ErrorOverlayConfig(
    val id: String,
    val orderIndex: Int,
    val content: ErrorOverlayOptions,
    val retryButtonEnabled: Boolean,
)

/**
 * Shows the player's error view when playback fails for good; its action retries the video when
 * the config allows, and linking a TV provider goes to the screen's callback.
 */
class ErrorOverlay(
    context: Context,
    private val mvpdAuthCallback: () -> Unit,
    private val config: ErrorOverlayConfig,
) : PlayerOverlay, KoinComponent {
    private val callbackHandler: CallbackHandler by inject()
    private val errorView = LayoutInflater.from(context).inflate(R.layout.player_error_view, null) as TVPlayerErrorView
    private val disposables = CompositeDisposable()

    override fun bind(player: Player) {
        callbackHandler.register(CallbackAction.LinkTvProvider) { mvpdAuthCallback() }
        if (config.retryButtonEnabled) errorView.retryListener = { player.reload() }
        player.events.playbackStateEventsObservable
            .ofType(PlaybackStateEvent.PlayerErrorEvent::class.java)
            .filter { it.shouldBeReported && !it.isHandled && it.isFatal() }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { errorView.showError(true, it.toErrorCode()) }
            .addTo(disposables)
    }

    /**
     * Network failures, and a playback service that could not be reached, have the view's own
     * code; a video that the service refuses has the service's code; any other error is shown
     * under its type.
     */
    private fun PlaybackStateEvent.PlayerErrorEvent.toErrorCode(): String {
        val resolverError = (exception as? ResolverException)?.error
        return when {
            errorCode == PlaybackErrorCodes.Category.NetworkError.DEFAULT.code -> "network.error"
            resolverError != null -> resolverError.apiErrorCode.value?.ifEmpty { null }
                ?: if (resolverError.httpErrorContext == null) "network.error" else "$errorCode"
            else -> errorType ?: "$errorCode"
        }
    }

    override fun getId() = config.id

    override fun getView(): ViewGroup = errorView

    override fun getLayer() = OverlayLayer.DIALOG

    override fun getPriority() = config.orderIndex

    override fun release() {
        disposables.dispose()
        callbackHandler.unregister(CallbackAction.LinkTvProvider)
    }
}

/*
 * Connects the pause-ad domain adapter to the player's overlay system. The adapter publishes or
 * clears a bitmap through a state flow that the UI can collect, and it asks the player to show,
 * hide, reset or hide overlays under one overlay id. Each adapter call switches to the injected
 * dispatcher, which defaults to Dispatchers.Main, before it touches the image state or the player
 * callbacks.
 */
package com.veltavo.adtech.sdk.pauseads.viewmodel

import android.graphics.Bitmap
import com.veltavo.adtech.pauseads.domain.interactor.PauseAdUiAdapter
import com.veltavo.player.ui.common.overlay.OverlayCallbacks
import com.veltavo.player.ui.common.overlay.OverlayResult
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext
import timber.log.Timber

class PauseAdOverlayViewModel(
    pauseAdOverlayId: String,
    playerOverlayCallbacks: OverlayCallbacks,
    mainDispatcher: CoroutineDispatcher = Dispatchers.Main
) {

    private val imageState = MutableStateFlow<Bitmap?>(null)
    val image: StateFlow<Bitmap?> = imageState.asStateFlow()

    val interactor: PauseAdUiAdapter = object : PauseAdUiAdapter {

        // Returns true only when the player answers with OverlayResult.Allowed. If the request is
        // refused, the image published above stays in the flow.
        override suspend fun showPauseAd(pauseAdImage: Bitmap): Boolean =
            withContext(mainDispatcher) {
                // publish the image before asking the player to show the overlay
                imageState.value = pauseAdImage
                playerOverlayCallbacks.requestShowOverlay(pauseAdOverlayId)
            }.also {
                if (it is OverlayResult.Allowed) {
                    Timber.d("Request to show PauseAds overlay was allowed.")
                } else {
                    Timber.d("Request to show PauseAds overlay was not allowed")
                }
            } is OverlayResult.Allowed

        // Clears the image before asking the player to hide the overlay. The hide result is only
        // logged, and let { true } makes this call always return true.
        override suspend fun awaitPauseAdReady() = withContext(mainDispatcher) {
            imageState.value = null
            playerOverlayCallbacks.requestHideOverlay(pauseAdOverlayId)
        }.also {
            Timber.d("Request to hide PauseAds was ${it::class.simpleName}")
        }.let { true }

        // Unlike the calls above, reset and hide leave the image flow unchanged and return
        // whatever the player callbacks return.
        override suspend fun resetPauseAd() = withContext(mainDispatcher) {
            playerOverlayCallbacks.resetOverlays()
        }

        override suspend fun hidePauseAd() = withContext(mainDispatcher) {
            playerOverlayCallbacks.hideOverlays()
        }
    }
}

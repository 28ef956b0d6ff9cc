/*
 * Bridges the ticket stub ad domain layer to the player's overlay system and exposes the ad image
 * to the UI. The interactor asks the player callbacks for a full-screen overlay under the given
 * id, and it publishes the bitmap and click-through to adImage only when the answer is Allowed.
 * hideAd clears the image. hideTicketStub sends the same overlay id with isFullScreen false and
 * only logs the outcome.
 */
package com.veltavo.adtech.sdk.ticketstub.viewmodel

import android.graphics.Bitmap
import com.veltavo.adtech.common.SchedulerProvider
import com.veltavo.adtech.ticketstub.domain.interactor.TicketStubAdInteractor
import com.veltavo.player.ui.common.overlay.OverlayCallbacks
import com.veltavo.player.ui.common.overlay.OverlayResult
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import timber.log.Timber

/**
 * A ViewModel for displaying a ticket stub ad overlay.
 */
class TicketStubAdViewModel(
    val ticketStubAdOverlayId: String,
    val playerOverlayCallbacks: OverlayCallbacks,
    val schedulerProvider: SchedulerProvider = SchedulerProvider.createDefault()
) : TicketStubAdActions {

	/**
	 * Null while no ad is shown; a non-null pair is the ad bitmap plus its optional click-through.
	 */
	private val mutableAdImage = MutableStateFlow<Pair<Bitmap, String?>?>(null)
	override val adImage: StateFlow<Pair<Bitmap, String?>?> = mutableAdImage.asStateFlow()

    override val interactor: TicketStubAdInteractor = object : TicketStubAdInteractor {

        override fun showAd(ticketStubAdImage: Bitmap, clickThrough: String?): Boolean {

            val result = playerOverlayCallbacks.showOverlay(ticketStubAdOverlayId, isFullScreen = true)

            // A refused request returns false and leaves adImage unchanged, so an image published
            // earlier stays visible to collectors.
            return if (result is OverlayResult.Allowed) {
                mutableAdImage.value = ticketStubAdImage to clickThrough
                Timber.d("Request to show TicketStubAds overlay was allowed.")
                true
            } else {
                Timber.d("Request to show TicketStubAds overlay was not allowed")
                false
            }
        }

        override fun hideAd(): Boolean {
            mutableAdImage.value = null
            return true
        }
    }

    override fun hideTicketStub() {
        val result = playerOverlayCallbacks.showOverlay(ticketStubAdOverlayId, isFullScreen = false)
        Timber.d("Request to hide ticket stub was ${result::class.simpleName}")
    }
}

/*
 * Shows an up-next card over the video when playback completes and the provider has a next item.
 * bind subscribes to completion events. show fills in the card, focuses it, reports it as
 * displayed and starts an expiry timer. hide clears that timer and hides the view, and both a
 * click and the timer call it. The subscription lives in disposables and the timer in expiry, so
 * hiding can cancel the timer without ending the subscription; release disposes both.
 */
package com.veltavo.player.ui.overlay.upnext

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.veltavo.player.common.core.Player
import com.veltavo.player.common.events.PlaybackStateEvent
import com.veltavo.player.ui.common.overlay.OverlayLayer
import com.veltavo.player.ui.common.overlay.PlayerOverlay
import com.veltavo.tve.player.UpNextContentMetaDataProvider
import com.travelchannel.watcher.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import java.util.concurrent.TimeUnit

/** How the up-next card looks. */
class UpNextOverlayOptions

/**
 * The up-next card's id and place among the overlays, its title (the app's "Up next" when null),
 * how long it shows (10 s when null), and what a click on it, its expiry and its showing do.
 */
data class UpNextOverlayConfig(
    val id: String,
    val orderIndex: Int,
    val content: UpNextOverlayOptions,
    val title: String?,
    val displayDurationMs: Long?,
    val videoClicked: (String) -> Unit,
    val cardExpired: () -> Unit,
    val cardDisplayed: () -> Unit,
)

/** When a video ends and another plays next, shows that video's card until it is clicked or expires. */
class UpNextOverlay(
    context: Context,
    private val content: UpNextOverlayConfig,
    private val upNextContentMetaDataProvider: UpNextContentMetaDataProvider,
) : PlayerOverlay {
    /**
     * Inflated without a parent; the builder adds it to the player's container.
     */
    private val view = LayoutInflater.from(context).inflate(R.layout.player_up_next, null) as ViewGroup
    private val disposables = CompositeDisposable()
    /**
     * Holds only the running expiry timer. hide clears it rather than disposing it, so a later
     * show can add a new timer.
     */
    private val expiry = CompositeDisposable()

    override fun bind(player: Player) {
        // The provider is checked on each completion event. When it has no next content, the event
        // is dropped and nothing changes on screen.
        player.events.playbackStateEventsObservable
            .ofType(PlaybackStateEvent.PlaybackCompletedEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .filter { upNextContentMetaDataProvider.hasUpNextContent() }
            .subscribe { show(upNextContentMetaDataProvider.getUpNextContent()) }
            .addTo(disposables)
    }

    private fun show(upNext: com.veltavo.luna.data.models.ContentItem) {
        content.title?.let { view.findViewById<TextView>(R.id.player_up_next_title).text = it }
        view.findViewById<TextView>(R.id.player_up_next_name).text = upNext.name
        // A click calls hide first, which cancels the timer, so cardExpired does not follow
        // videoClicked.
        view.findViewById<View>(R.id.player_up_next_card).setOnClickListener {
            hide()
            content.videoClicked(upNext.id)
        }
        view.visibility = View.VISIBLE
        view.findViewById<View>(R.id.player_up_next_card).requestFocus()
        content.cardDisplayed()
        // With displayDurationMs null, the card lasts 10_000 ms. With 5_000, it hides after 5 s
        // and then calls cardExpired.
        Observable.timer(content.displayDurationMs ?: DEFAULT_DISPLAY_MS, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                hide()
                content.cardExpired()
            }
            .addTo(expiry)
    }

    private fun hide() {
        expiry.clear()
        view.visibility = View.GONE
    }

    override fun getId() = content.id

    override fun getView(): ViewGroup = view

    override fun getLayer() = OverlayLayer.DIALOG

    override fun getPriority() = content.orderIndex

    override fun release() {
        disposables.dispose()
        expiry.dispose()
    }

    private companion object {
        const val DEFAULT_DISPLAY_MS = 10_000L
    }
}

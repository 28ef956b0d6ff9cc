/*
 * Shows the audio and caption choices for the tracks that the player's track controls publish.
 * Each control's track list and current choice are combined into a list of choices. Every change
 * rebuilds that control's row of buttons. The overlay stays hidden until bind is called, and it
 * shows only while at least one row has buttons. Calling release stops both subscriptions.
 */
package com.veltavo.player.overlay.trackselection

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.travelchannel.watcher.R
import com.veltavo.player.common.core.Player
import com.veltavo.player.tracks.PlaybackMode
import com.veltavo.player.tracks.SelectedTrack
import com.veltavo.player.tracks.Track
import com.veltavo.player.ui.common.overlay.OverlayLayer
import com.veltavo.player.ui.common.overlay.PlayerOverlay
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

/** The ids of the overlays that the track selection hides while it shows. */
data class TrackSelectionOverlayOptions(val disabledOverlays: Set<String>)

/**
 * The order index is the overlay's priority.
 */
data class TrackSelectionOverlayConfig(val id: String, val orderIndex: Int, val content: TrackSelectionOverlayOptions)

/**
 * The audio and caption track choice over the video: a button for each audio track, and for
 * each caption track with "Off" before them. It shows while the stream offers a choice; the
 * chosen buttons are marked selected.
 */
class TrackSelectionOverlay(context: Context, private val config: TrackSelectionOverlayConfig) : PlayerOverlay {
    private val audioRow = LinearLayout(context)
    private val captionRow = LinearLayout(context)
    /**
     * The view starts hidden, and it is placed at the bottom end of the video.
     */
    private val view = FrameLayout(context).apply {
        visibility = View.GONE
        addView(
            LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                addView(audioRow)
                addView(captionRow)
            },
            FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.BOTTOM or Gravity.END),
        )
    }
    private val disposables = CompositeDisposable()

    override fun getId() = config.id

    override fun getView(): ViewGroup = view

    override fun getLayer() = OverlayLayer.DIALOG

    override fun getPriority() = config.orderIndex

    override fun bind(player: Player) {
        follow(player.trackControls.audio, audioRow, offLabel = null)
        // Only captions get an "off" choice, so audio can only switch between tracks.
        follow(player.trackControls.captions, captionRow, view.context.getString(R.string.captions_off))
    }

    /** Lists [mode]'s tracks in [row], after an "off" choice when [offLabel] is given. */
    private fun follow(mode: PlaybackMode, row: LinearLayout, offLabel: String?) {
        // The startWith gives a choice of none, so the list shows before any selection is
        // published; until then "Off" is marked chosen. A row needs at least two choices: with one
        // caption track, "Off" plus that track makes two and the row shows; with a single audio
        // track the row is cleared. Clicking "Off" passes a null id, which calls selectNone; any
        // other button selects its track by id. Both count as user selections.
        Observable.combineLatest(mode.trackSubject, mode.stateSubject.startWith(SelectedTrack(null, false))) { tracks, chosen ->
            listOfNotNull(offLabel?.let { Choice(it, null, chosen.track == null) }) +
                tracks.map { Choice(it.name(), it.id, it.id == chosen.track?.id) }
        }.subscribe { choices ->
            show(row, choices.takeIf { it.size > 1 }.orEmpty()) { id -> id?.let { mode.selectTrack(it, true) } ?: mode.selectNone(true) }
        }.addTo(disposables)
    }

    /**
     * Clearing disposes the subscriptions but leaves the container usable, so a later bind can
     * subscribe again.
     */
    override fun release() = disposables.clear()

    private data class Choice(val label: String, val id: String?, val isChosen: Boolean)

    /**
     * The button label is the audio track's name or the text track's label.
     */
    private fun Track.name() = when (this) {
        is Track.AudioTrack -> name
        is Track.TextTrack -> label
    }

    /**
     * The buttons are rebuilt from scratch on each emission, so every button's selected state
     * follows the latest choice.
     */
    private fun show(row: LinearLayout, choices: List<Choice>, onChoice: (String?) -> Unit) {
        row.removeAllViews()
        choices.forEach { choice ->
            row.addView(Button(row.context).apply {
                text = choice.label
                isSelected = choice.isChosen
                setOnClickListener { onChoice(choice.id) }
            })
        }
        // The visibility is worked out from both rows, so an empty audio row does not hide the
        // captions.
        view.visibility = if (audioRow.childCount + captionRow.childCount > 0) View.VISIBLE else View.GONE
    }
}

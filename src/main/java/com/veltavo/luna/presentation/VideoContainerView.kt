/*
 * Binds to a Player and turns its event streams into the controls' state. State events flip the
 * local playing flag, which sets the play button's label and what its click does. Progress events
 * move the time bar and the two time texts. Range changes set isSeekBlocked. All subscriptions go
 * into one composite that release clears; bind must come before any control does anything.
 */
package com.veltavo.luna.presentation

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import androidx.media3.common.util.Util
import com.veltavo.player.common.core.Player
import com.veltavo.player.common.events.PlaybackStateEvent
import com.veltavo.player.common.models.PlaybackPosition
import com.veltavo.player.common.models.timeline.LinearAd
import com.veltavo.playerview.controls.ui.AdAwareTimeBar
import com.travelchannel.watcher.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import java.lang.StringBuilder
import java.util.Formatter

/**
 * The player's controls: play and pause, the time bar with the position and the duration, and the
 * seek controls. It follows the player it is bound to; seeking is blocked while an ad plays.
 */
open class VideoContainerView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attributeSet, defStyleAttr) {
    private var player: Player? = null
    private val disposables = CompositeDisposable()
    private var playing = false
    /**
     * Written from the range-change stream, which is not moved to the main thread, so volatile
     * makes the new value visible to readers on other threads.
     */
    @Volatile
    var isSeekBlocked = false
        private set

    /**
     * Property initializers and init blocks run in order, so this inflate must stay above the
     * findViewById properties below or they would find nothing.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.player_controls, this, true)
    }

    private val playButton = findViewById<TextView>(R.id.player_play).apply {
        // The toggle goes by the playing flag, not by the player, so until the first started event
        // a click calls play().
        setOnClickListener { player?.run { if (playing) pause() else play() } }
    }
    private val timeBar = findViewById<AdAwareTimeBar>(R.id.player_progress_bar)
    private val positionText = findViewById<TextView>(R.id.player_position)
    private val durationText = findViewById<TextView>(R.id.player_duration)

    fun bind(player: Player) {
        this.player = player
        // Only started, paused and completed events change the flag; any other event returns early
        // and leaves the label as it was.
        player.events.playbackStateEventsObservable.observeOn(AndroidSchedulers.mainThread()).subscribe { event ->
            when (event) {
                is PlaybackStateEvent.PlaybackStartedEvent -> playing = true
                is PlaybackStateEvent.PlaybackPausedEvent, is PlaybackStateEvent.PlaybackCompletedEvent -> playing = false
                else -> return@subscribe
            }
            playButton.setText(if (playing) R.string.player_pause else R.string.player_play)
        }.addTo(disposables)
        player.events.playbackProgressObservable.observeOn(AndroidSchedulers.mainThread()).subscribe { event ->
            val progress = event.progress()
            // Both times come from the same event, so the bar and the texts always agree;
            // formatTime gives 65000 ms as "1:05" and 3725000 ms as "1:02:05".
            timeBar.setDuration(progress.durationMs)
            timeBar.setPosition(progress.contentPlayheadMs)
            positionText.text = formatTime(progress.contentPlayheadMs)
            durationText.text = formatTime(progress.durationMs)
        }.addTo(disposables)
        // seekTo does not check this flag itself; callers read isSeekBlocked before seeking.
        player.events.activeRangeChangeObservable.subscribe { isSeekBlocked = it.range is LinearAd }.addTo(disposables)
    }

    fun isPlaybackActive() = playing

    fun seekTo(positionMs: Long) {
        player?.seek(PlaybackPosition.ContentPlaybackPosition(positionMs))
    }

    /**
     * clear() disposes the subscriptions but leaves the composite usable, so the view can be bound
     * again later.
     */
    fun release() {
        disposables.clear()
        player = null
    }

    private fun formatTime(timeMs: Long) = Util.getStringForTime(StringBuilder(), Formatter(), timeMs)
}

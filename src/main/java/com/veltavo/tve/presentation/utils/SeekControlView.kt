package com.veltavo.tve.presentation.utils

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.KeyEvent
import androidx.appcompat.widget.AppCompatTextView
import com.veltavo.common.ActivityFinder
import com.veltavo.luna.presentation.VideoContainerView
import com.travelchannel.watcher.R

/**
 * A seek control of the player's controls: while it has the focus, a press of its D-pad key
 * starts seeking, its release ends it, and a long press starts a media key's seek.
 */
abstract class SeekControlView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {
    /** The D-pad key that this control answers. */
    abstract val type: Int

    /** Set while the key is held down. */
    @Volatile
    var onDownKeyPress = false

    abstract fun onPressStart()

    abstract fun onPressRelease()

    abstract fun onLongPressStart()

    abstract fun onFocusSelected()

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode != type) return super.onKeyDown(keyCode, event)
        if (event.isLongPress) onLongPressStart() else if (event.repeatCount == 0) onPressStart()
        return true
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode != type) return super.onKeyUp(keyCode, event)
        onPressRelease()
        return true
    }

    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
        if (gainFocus) onFocusSelected()
    }

    /** Seeking is blocked without the player's controls, and while an ad plays. */
    fun isBlocked(videoContainer: VideoContainerView?) = videoContainer?.isSeekBlocked ?: true

    fun isPlaybackActive() =
        ActivityFinder.findActivity(context)?.findViewById<VideoContainerView>(R.id.lunaVideoContainer)?.isPlaybackActive() == true

    /** Marks the control as seeking, or not. */
    fun setFocus(seeking: Boolean) {
        isActivated = seeking
    }

    /** A time as the controls show it ("1:05", "1:02:05") in milliseconds; 0 when there is none. */
    fun CharSequence?.parseTime(): Long =
        this?.split(":")?.fold(0L) { total, part -> total * 60 + (part.trim().toLongOrNull() ?: 0) }?.times(1000) ?: 0
}

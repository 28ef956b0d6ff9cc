/*
 * Implements the fast-forward player control for key-driven seeking. A short press is accepted
 * only after onFocusSelected has recorded this control's type on the video container. It then
 * starts a worker thread that moves the time bar forward in fixed steps until the key is released
 * or the end is reached, and asks the container to seek once on the UI thread. A long press
 * instead sends a media fast-forward key event. The accessibility delegate is switched off when
 * focus leaves and back on at release.
 */
package com.veltavo.tve.presentation.views

import android.app.Instrumentation
import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.veltavo.common.activity.ActivityUtils
import com.veltavo.common.ActivityFinder
import com.veltavo.playerview.controls.ui.AdAwareTimeBar
import com.veltavo.tve.presentation.utils.SeekAccessibilityDelegate
import com.veltavo.tve.presentation.utils.SeekControlView
import com.veltavo.tve.ui.components.views.CustomVideoControllerView
import com.travelchannel.watcher.R
import kotlin.jvm.JvmOverloads
import kotlin.math.ceil

class FastForwardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SeekControlView(context, attrs, defStyleAttr) {
    /**
     * Shared with the focus listener and onPressRelease, which turn its accessibility handling off
     * and on.
     */
    private val accessibilityDelegate = SeekAccessibilityDelegate(this)

    init {
        ViewCompat.setAccessibilityDelegate(this, accessibilityDelegate)
        onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (!hasFocus)
                accessibilityDelegate.setAccessibilityEnabled(false)
        }
    }

    /**
     * Compared with the container's focusedEventType to decide whether a press belongs to this
     * control.
     */
    override val type: Int
        get() = KeyEvent.KEYCODE_DPAD_RIGHT

    override fun onPressStart() {
        val parent = ActivityFinder.findActivity(context)?.let { ActivityUtils.getRootView(it) }
        val videoContainer = parent?.findViewById<CustomVideoControllerView>(R.id.lunaVideoContainer)
        // The press does nothing unless the container exists, is not blocked and has this
        // control's type recorded.
        if (!isBlocked(videoContainer) && videoContainer != null && videoContainer.focusedEventType == type) {
            // The stepping thread reads this flag on each pass; onPressRelease clears it to end
            // stepping.
            onDownKeyPress = true
            val playerTimeBar = parent?.findViewById<AdAwareTimeBar>(R.id.player_progress_bar)
            val currentPlayerPosition =
                parent?.findViewById<AppCompatTextView>(R.id.player_position)?.text.parseTime()
            val playerDuration = parent?.findViewById<AppCompatTextView>(R.id.player_duration)?.text.parseTime()
            // With position 0 and duration 25000 this is 25000, giving ceil(2.5) = 3 passes; zero
            // or less makes the range empty, so no seek is sent.
            val endPos = playerDuration - currentPlayerPosition
            // Steps of 10 seconds are shown on the time bar; the player seeks once the stepping stops
            Thread {
                for (i in 1..(ceil(endPos.toDouble() / 10000L).toInt())) {
                    // An interrupted sleep is swallowed and the loop moves on to the next pass.
                    try {
                        // The last pass always takes the seek branch. In the example, passes 1 and
                        // 2 move the bar to 10000 and 20000, and pass 3 fails i < 3 and seeks to
                        // min(30000, 25000) = 25000. Releasing during pass 1's pause makes pass 2
                        // seek to 20000.
                        if (isPlaybackActive() && onDownKeyPress && i < (ceil(endPos.toDouble() / 10000L))) {
                            playerTimeBar?.setPosition(currentPlayerPosition + (i * 10000L))
                            // This pause sets how fast the bar steps.
                            Thread.sleep(20L)
                        } else {
                            ActivityFinder.findActivity(context)?.runOnUiThread {
                                // Posted to the UI thread because the loop runs on a worker
                                // thread; clamped so the seek never passes the duration.
                                videoContainer.seekTo((currentPlayerPosition + (i * 10000L)).coerceAtMost(playerDuration))
                            }
                            break
                        }
                    } catch (ie: InterruptedException) {
                    }
                }
            }.start()
        }
    }

    override fun onPressRelease() {
        onDownKeyPress = false
        setFocus(false)
        accessibilityDelegate.setAccessibilityEnabled(true)
    }

    /**
     * Instrumentation's synchronous key sending may not be called from the main thread, hence the
     * new thread.
     */
    override fun onLongPressStart() {
        Thread {
            try {
                Instrumentation().sendKeyDownUpSync(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD)
            } catch (ignored: InterruptedException) {
            }
        }.start()
    }


    override fun onFocusSelected() {
        setFocus(false)
        background = ContextCompat.getDrawable(context, R.drawable.player_control_fwd_bg_selector)
        ActivityFinder.findActivity(context)?.let { ActivityUtils.getRootView(it) }?.let {
            it.findViewById<CustomVideoControllerView>(R.id.lunaVideoContainer)?.apply {
                // -1 matches no key type, so while the container is blocked later presses are
                // rejected.
                focusedEventType =
                    if (!isBlocked(this)) type else -1
            }
        }

    }

    /**
     * Reports the control to accessibility services as visible and focusable but neither enabled
     * nor focused, under this class's name.
     */
    override fun onInitializeAccessibilityNodeInfo(info: AccessibilityNodeInfo) {
        super.onInitializeAccessibilityNodeInfo(info)
        info.packageName = "com.travelchannel.watcher"
        info.isVisibleToUser = true
        info.className = FastForwardView::class.java.name
        info.isEnabled = false
        info.isFocusable = true
        info.isFocused = false
    }

    companion object

}

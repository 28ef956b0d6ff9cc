/*
 * Implements the rewind player control for key-driven seeking. A short press is accepted only
 * after onFocusSelected has recorded this control's type on the video container. It then starts a
 * worker thread that moves the time bar back in fixed steps until the key is released or position
 * 0 is reached, and asks the container to seek once on the UI thread. A long press instead sends a
 * media rewind key event. The accessibility delegate is switched off when focus leaves and back on
 * at release.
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
import kotlin.jvm.internal.Ref
import kotlin.math.ceil

class RewindView @JvmOverloads constructor(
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
        get() = KeyEvent.KEYCODE_DPAD_LEFT

    override fun onPressStart() {
        val parent = ActivityFinder.findActivity(context)?.let { ActivityUtils.getRootView(it) }
        val videoContainer = parent?.findViewById<CustomVideoControllerView>(R.id.lunaVideoContainer)
        // Set before the acceptance check, so the flag is raised even when the press is then
        // rejected.
        onDownKeyPress = true
        if (!isBlocked(videoContainer) && videoContainer != null && videoContainer.focusedEventType == type) {
            val playerTimeBar = parent?.findViewById<AdAwareTimeBar>(R.id.player_progress_bar)
            val currentPlayerPosition =
                parent?.findViewById<AppCompatTextView>(R.id.player_position)?.text.parseTime()
            // A LongRef lets the worker loop and the UI-thread seek share one mutable position.
            val newPosition = Ref.LongRef().apply { element = 0 }
            // Steps of 10 seconds are shown on the time bar; the player seeks once the stepping stops
            Thread {
                // With position 25000 there are ceil(2.5) = 3 passes; position 0 makes the range
                // empty, so no seek is sent.
                for (i in 1..(ceil(currentPlayerPosition.toDouble() / 10000L).toInt())) {
                    try {
                        // In the example, passes 1 and 2 give 15000 and 5000, and pass 3 gives
                        // -5000, clamped to 0.
                        newPosition.element = (currentPlayerPosition - (i * 10000L)).coerceAtLeast(0L)
                        // Reaching 0, a release or inactive playback ends stepping. The break
                        // after posting means the element is not changed again before the UI
                        // thread reads it.
                        if (isPlaybackActive() && onDownKeyPress && newPosition.element > 0) {
                            playerTimeBar?.setPosition(newPosition.element)
                            // This pause sets how fast the bar steps.
                            Thread.sleep(20L)
                        } else {
                            ActivityFinder.findActivity(context)?.runOnUiThread {
                                videoContainer.seekTo(newPosition.element)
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
            sendRewindKey()
        }.start()
    }

    private fun sendRewindKey() {
        // An interruption while sending the key is swallowed, so the thread just ends.
        try {
            Instrumentation().sendKeyDownUpSync(KeyEvent.KEYCODE_MEDIA_REWIND)
        } catch (ignored: InterruptedException) {
        }
    }

    override fun onFocusSelected() {
        setFocus(false)
        background = ContextCompat.getDrawable(context, R.drawable.player_control_rwd_bg_selector)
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
        info.className = RewindView::class.java.name
        info.isEnabled = false
        info.isFocusable = true
        info.isFocused = false
    }

    companion object

}

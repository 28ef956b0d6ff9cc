package com.veltavo.tve.ui.components.views

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.veltavo.common.ActivityFinder
import com.veltavo.tve.config.AppConfig
import com.veltavo.tve.extensions.ToastViews
import com.veltavo.tve.extensions.ViewInflater
import com.travelchannel.watcher.R

class CustomToast(
    private val context: Context,
    private val toastMessage: String,
    /**
     * Size of the text to be displayed in toast
     */
    private val textSize: Float = context.resources.getDimension(R.dimen.text_size_h5),
    /**
     * color of the text to be displayed in toast
     */
    private val textColor: Int = ContextCompat.getColor(context, R.color.black),
    /**
     * Icon if any that needs to be displayed with the message
     */
    private val toastIcon: Int? = null,
    /**
     * size of the icon,
     *[iconSize] default is wrap_content of image
     */
    private val iconSize: Int = 0,
    /**
     * color of the icon
     */
    private val iconColor: Int = ContextCompat.getColor(context, R.color.black),
    /**
     * Position of the icon if icon is not null
     * by default it is placed next to message
     */
    private val iconAtPosition: IconPosition = IconPosition.START_POSITION,
    /**
     * Background color of the toast
     */
    private val backgroundColor: Int = ContextCompat.getColor(context, R.color.white),
    /**
     * Corner radius of the background of toast
     */
    private val cornerRadius: Float = context.resources.getDimension(R.dimen.grid_32),
    /**
     * Delimeter to identify where to split th string
     * e.g if we want to show icon next to some word
     * we need delimeter to identify where we have to separate words.
     */
    private val delimiterText: String = "",
    /**
     * gravity of the toast to be displayed anywhere on screen
     *[Gravity.TOP] by default
     */
    private val toastPosition: Int = Gravity.TOP,
    /**
     * set true if the toast should stay until it is dismissed explicitly,
     * useful for Error toast.
     */
    private val isToastPersistent: Boolean = false,
    /**
     * callback to update ToastManager by knowing whether persistent is true
     */
    private val onDismiss: ((Boolean) -> Unit)? = null,
    /**
     * Duration in milliseconds to show a toast
     */
    private val animationDelayInMillis: Long = 3500L
) : LifecycleEventObserver {
    private companion object

    /**
     * Popup window used to render the toast
     */
    private val popup by lazy {
        // wrap content for both width and height
        PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Handler for toast delay
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * A single Runnable instance, so removeCallbacks in cancel can remove exactly the pending hide
     * that fadeInView posted.
     */
    private val hideAction = Runnable {
        autoDismiss()
    }

    /**
     * Linear layout passed is used to set and modify properties of toast
     */
    private val layout = LinearLayout(context)

    init {
        // Registration happens only when the context resolves to an activity that is a
        // LifecycleOwner; otherwise nothing cancels the toast on ON_DESTROY.
        ActivityFinder.findActivity(context)?.let {
            (it as? LifecycleOwner)?.lifecycle?.addObserver(this)
        }
    }

    private fun autoDismiss() {
        // Read before dismiss, which resets the flag to false; reading it afterwards would always
        // pass false to onDismiss.
        val fromPersistent = ToastManager.isPersistent
        dismiss()
        onDismiss?.invoke(fromPersistent)
    }

    /**
     * dismissed the toast
     * precaution - persistent is set to false once dismissed.
     */
    fun dismiss() {
        // Unlike cancel, this leaves any posted hideAction and ToastManager.currentToast
        // untouched.
        ToastManager.isPersistent = false
        popup.dismiss()
    }

    enum class IconPosition {
        START_POSITION,
        MIDDLE_POSITION,
        END_POSITION
    }

    private fun showPopup() {
        popup.animationStyle = R.style.ToastAnimation
        popup.contentView = layout
        // The y offset of grid_16 is measured from the edge chosen by toastPosition, which is the
        // top edge by default.
        popup.showAtLocation(layout, toastPosition, 0, context.resources.getDimensionPixelSize(R.dimen.grid_16))
        popup.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    fun cancel() {
        handler.removeCallbacks(hideAction)
        popup.dismiss()
        // Cleared only if ToastManager still points at this instance, so cancelling an older toast
        // cannot wipe a newer one.
        if (this == ToastManager.currentToast) {
            ToastManager.currentToast = null
        }
    }

    private fun bindViews(delay: Long = 0) {
        val popLayout = layout.findViewById<LinearLayout>(R.id.toastLayout)
        val startMessagePopup = layout.findViewById<AppCompatTextView>(R.id.startToastMessage)
        val toastImage = layout.findViewById<AppCompatImageView>(R.id.toastImage)
        val endMessage = layout.findViewById<AppCompatTextView>(R.id.endToastMessage)

        ToastViews.applyBackground(popLayout, backgroundColor, cornerRadius)

        if (toastIcon != null) {
            when (iconAtPosition) {
                IconPosition.START_POSITION -> {
                    // this animates the text after set delay and shows icon and message together
                    ToastViews.animateMessage(endMessage, toastMessage, textColor, textSize, if (AppConfig.isFastToastEnabled()) 0L else delay)
                }
                IconPosition.END_POSITION -> {
                    ToastViews.styleMessage(startMessagePopup, toastMessage, textColor, textSize)
                }
                IconPosition.MIDDLE_POSITION -> {
                    // Both a non-empty delimiter and its presence are required. The split keeps
                    // only the first two parts, so "Saved|to|list" with "|" shows "Saved" and
                    // "to". If the check fails, neither text view is set and only the icon is
                    // shown.
                    if (delimiterText.isNotEmpty() && toastMessage.contains(delimiterText)) {
                        val iconText = toastMessage.split(delimiterText)
                        ToastViews.styleMessage(startMessagePopup, iconText[0], textColor, textSize)
                        ToastViews.styleMessage(endMessage, iconText[1], textColor, textSize)
                    }
                }
            }
            styleIcon(toastImage)
        } else {
            ToastViews.styleMessage(startMessagePopup, toastMessage, textColor, textSize)
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            // dismiss toast if parents lifecycle ends.
            Lifecycle.Event.ON_DESTROY -> cancel()
            else -> Unit
        }
    }

    private fun styleIcon(toastImg: ImageView) {
        toastIcon?.let { toastImg.setImageResource(it) }
        toastImg.visibility = View.VISIBLE
        toastImg.setColorFilter(iconColor, PorterDuff.Mode.MULTIPLY)
        // Zero keeps the size from the inflated layout.
        if (iconSize != 0) {
            toastImg.layoutParams.width = iconSize
            toastImg.layoutParams.height = iconSize
        }
    }

    private fun fadeInView(view: View?, delay: Long = 0L) {
        if (view != null) {
            view.alpha = 0f
            view.animate()
                .setDuration(300)
                .alpha(1f)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        // The timer starts after the 300 ms fade, so by default the hide runs
                        // about 3800 ms after display. Persistent toasts never schedule it and
                        // stay until dismiss or cancel.
                        if (!isToastPersistent) handler.postDelayed(hideAction, animationDelayInMillis + delay)
                    }
                })
        }
    }

    fun display() {
        popup.dismiss()
        // bindViews finds its views by id in this inflated content, so inflation must come first.
        ViewInflater.inflate(layout, R.layout.layout_custom_toast)
        ToastViews.applyBackground(layout, backgroundColor, cornerRadius)

        showPopup()
        bindViews()
        fadeInView(layout)
    }
}

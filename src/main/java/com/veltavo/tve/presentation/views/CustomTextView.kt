/*
 * Keeps a text view focusable exactly when accessibility is enabled, as long as the view is
 * visible. On attach it starts the injected view model, observes its accessibility state through
 * the view tree's lifecycle owner and applies the current device setting at once. On detach it
 * stops the view model.
 */
package com.veltavo.tve.presentation.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.findViewTreeLifecycleOwner
import com.veltavo.tve.presentation.fragments.clearObservers
import com.veltavo.tve.presentation.fragments.observeChanges
import com.veltavo.tve.television.presentation.viewmodels.AccessibilityViewModel
import com.veltavo.tve.utils.DeviceUtils
import kotlin.jvm.JvmOverloads
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class CustomTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr), KoinComponent {
    private val accessibilityViewModel: AccessibilityViewModel by inject()

    private fun hookWithLifecycleOwner() {
        val lifecycleOwner = findViewTreeLifecycleOwner()
        // Without a lifecycle owner nothing is observed, and only the one-off check in
        // onAttachedToWindow sets focusability.
        if (lifecycleOwner != null) {
            with(accessibilityViewModel.accessibilityState()) {
                // Called before observing so that a repeated attach does not leave an earlier
                // observer in place alongside the new one.
                clearObservers(lifecycleOwner)
                observeChanges(lifecycleOwner) { setAccessibilityState(it) }
            }
        }
    }

    private fun setAccessibilityState(enabled: Boolean) {
        // Hidden or gone views keep whatever focusability they had; the change is applied only
        // while visible.
        if (visibility == View.VISIBLE) {
            isFocusable = enabled
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        accessibilityViewModel.start()
        hookWithLifecycleOwner()
        setAccessibilityState(DeviceUtils.isAccessibilityEnabled(context))
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        accessibilityViewModel.stop()
    }
}

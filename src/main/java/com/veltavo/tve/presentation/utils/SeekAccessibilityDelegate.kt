/*
 * One enabled flag gates both the view's importance and its events. setAccessibilityEnabled(false)
 * removes the view from the accessibility tree and drops its events until it is enabled again.
 */
package com.veltavo.tve.presentation.utils

import android.view.View
import android.view.accessibility.AccessibilityEvent
import androidx.core.view.AccessibilityDelegateCompat

/** Keeps a seek control silent to the accessibility service while it is off, as during a seek. */
class SeekAccessibilityDelegate(private val view: View) : AccessibilityDelegateCompat() {
    private var enabled = true

    fun setAccessibilityEnabled(enabled: Boolean) {
        this.enabled = enabled
        view.importantForAccessibility =
            if (enabled) View.IMPORTANT_FOR_ACCESSIBILITY_AUTO else View.IMPORTANT_FOR_ACCESSIBILITY_NO
    }

    override fun sendAccessibilityEvent(host: View, eventType: Int) {
        if (enabled) super.sendAccessibilityEvent(host, eventType)
    }

    /**
     * While disabled this returns true without populating, which marks the event handled and stops
     * the children from adding their text.
     */
    override fun dispatchPopulateAccessibilityEvent(host: View, event: AccessibilityEvent): Boolean =
        !enabled || super.dispatchPopulateAccessibilityEvent(host, event)
}

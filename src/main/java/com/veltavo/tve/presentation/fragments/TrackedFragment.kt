/*
 * Base fragment with a lazily created ScreenLoadTimer and the latest content load time, which
 * subclasses measure and report; startContentLoadTimer marks where content timing begins.
 */
package com.veltavo.tve.presentation.fragments

import androidx.fragment.app.Fragment
import com.veltavo.android.events.utils.ScreenLoadTimer

open class TrackedFragment : Fragment() {

    var contentLoadTime: Long = 0

    val screenLoadTimer by lazy {
        ScreenLoadTimer()
    }

    fun startContentLoadTimer() {
        screenLoadTimer.setContentLoadStartTimestamp()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }
}

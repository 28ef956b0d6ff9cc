/*
 * Creates a fresh ScreenLoadTimer on every invoke; the object holds no state.
 */
package com.veltavo.tve.presentation.fragments

import com.veltavo.android.events.utils.ScreenLoadTimer

object ScreenLoadTimerLazyProvider : Function0<ScreenLoadTimer> {
    override fun invoke() =
        ScreenLoadTimer()
}

/*
 * Each invoke returns a new ScreenLoadTimer instance, never a shared one.
 */
package com.veltavo.tve.presentation.fragments

import com.veltavo.android.events.utils.ScreenLoadTimer

object ScreenLoadTimerProvider : Function0<ScreenLoadTimer> {
    override fun invoke() =
        ScreenLoadTimer()
}

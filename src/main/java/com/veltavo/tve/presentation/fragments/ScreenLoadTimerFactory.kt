package com.veltavo.tve.presentation.fragments

import com.veltavo.android.events.utils.ScreenLoadTimer

/**
 * Every call builds a new ScreenLoadTimer, so callers never share timing state.
 */
private object ScreenLoadTimerFactory : Function0<ScreenLoadTimer> {
    override fun invoke(): ScreenLoadTimer = ScreenLoadTimer()
}

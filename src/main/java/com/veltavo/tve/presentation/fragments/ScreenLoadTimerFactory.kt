/*
 * Stateless supplier that builds a new ScreenLoadTimer on every invoke.
 */
package com.veltavo.tve.presentation.fragments

import com.veltavo.android.events.utils.ScreenLoadTimer

internal object ScreenLoadTimerFactory : Function0<ScreenLoadTimer> {
    override fun invoke(): ScreenLoadTimer = ScreenLoadTimer()
}

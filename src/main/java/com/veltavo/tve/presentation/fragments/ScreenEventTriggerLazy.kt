/*
 * Looks up a ScreenEventTrigger in the Koin container reached through the given
 * ComponentCallbacks, passing along the stored qualifier and optional parameter supplier. A new
 * lookup runs on every invoke, and nothing is cached here.
 */
package com.veltavo.tve.presentation.fragments

import android.content.ComponentCallbacks
import com.veltavo.tve.eventmanager.screeneventtriggers.ScreenEventTrigger
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

private class ScreenEventTriggerLazy(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: Function0<ParametersHolder>?
) : Function0<ScreenEventTrigger> {
    override fun invoke(): ScreenEventTrigger {
        return callbacks.getKoin().get(
            clazz = ScreenEventTrigger::class,
            qualifier = qualifier,
            parameters = parameters
        )
    }
}

/*
 * Looks up an EventTracker in the Koin container reached from the ComponentCallbacks;
 * SingleNetworkWelcomeFragment passes it to lazy with no qualifier or parameters, so the lookup
 * happens on first use.
 */
package com.veltavo.tve.presentation.fragments

import android.content.ComponentCallbacks
import com.veltavo.tve.eventtracker.EventTracker
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class WelcomeEventTrackerProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : Function0<EventTracker> {
    override fun invoke() =
        callbacks.getKoin().get<EventTracker>(EventTracker::class, qualifier, parameters)
}

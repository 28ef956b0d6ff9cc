/*
 * Resolves an EventTracker from Koin via the ComponentCallbacks on each invoke;
 * SignInSuccessFragment hands it to lazy with null qualifier and parameters, so the tracker is
 * fetched on first use.
 */
package com.veltavo.tve.presentation.fragments

import android.content.ComponentCallbacks
import com.veltavo.tve.eventtracker.EventTracker
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class SignInEventTrackerProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : Function0<EventTracker> {
    override fun invoke() =
        callbacks.getKoin().get<EventTracker>(EventTracker::class, qualifier, parameters)
}

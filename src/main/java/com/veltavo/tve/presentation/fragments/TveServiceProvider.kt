/*
 * Returns the TveService that the Koin container behind the ComponentCallbacks supplies for the
 * stored qualifier and parameters, repeating the lookup on every invoke.
 */
package com.veltavo.tve.presentation.fragments

import android.content.ComponentCallbacks
import com.veltavo.tve.TveService
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class TveServiceProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : Function0<TveService> {
    override fun invoke() =
        callbacks.getKoin().get<TveService>(TveService::class, qualifier, parameters)
}

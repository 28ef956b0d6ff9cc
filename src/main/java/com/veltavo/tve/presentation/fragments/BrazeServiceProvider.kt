/*
 * Resolves a BrazeManager from the Koin container reached through the ComponentCallbacks on each
 * invoke, forwarding qualifier and parameters; as a Function0 it can serve as a lazy initializer.
 */
package com.veltavo.tve.presentation.fragments

import android.content.ComponentCallbacks
import com.veltavo.tve.braze.BrazeManager
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class BrazeServiceProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : Function0<BrazeManager> {
    override fun invoke() =
        callbacks.getKoin().get<BrazeManager>(BrazeManager::class, qualifier, parameters)
}

/*
 * On each invoke, looks up InterfaceService in the Koin container of the given ComponentCallbacks
 * with the stored qualifier and parameters; passed to lazy, the lookup waits until the first read.
 */
package com.veltavo.tve.presentation.fragments

import android.content.ComponentCallbacks
import com.veltavo.tve.presentation.interfaces.InterfaceService
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class InterfaceServiceProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : Function0<InterfaceService> {
    override fun invoke() =
        callbacks.getKoin().get<InterfaceService>(InterfaceService::class, qualifier, parameters)
}

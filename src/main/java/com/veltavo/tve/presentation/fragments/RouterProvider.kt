/*
 * Obtains a Router from the Koin container tied to the ComponentCallbacks each time it is invoked;
 * qualifier and parameters, either of which may be null, are forwarded unchanged.
 */
package com.veltavo.tve.presentation.fragments

import android.content.ComponentCallbacks
import com.veltavo.tve.presentation.routers.Router
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class RouterProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : Function0<Router> {
    override fun invoke() =
        callbacks.getKoin().get<Router>(Router::class, qualifier, parameters)
}

/*
 * Fetches LunaService from Koin through the ComponentCallbacks whenever invoked, using the stored
 * qualifier and parameter definition; each call repeats the lookup, and lazy keeps only the first
 * result.
 */
package com.veltavo.tve.presentation.fragments

import android.content.ComponentCallbacks
import com.veltavo.luna.LunaService
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class LunaServiceProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : Function0<LunaService> {
    override fun invoke() =
        callbacks.getKoin().get<LunaService>(LunaService::class, qualifier, parameters)
}

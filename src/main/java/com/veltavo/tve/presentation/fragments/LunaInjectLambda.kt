/*
 * Supplies a LunaService from the Koin container reached through the given component callbacks,
 * using an optional qualifier and parameters.
 */
package com.veltavo.tve.presentation.fragments

import android.content.ComponentCallbacks
import com.veltavo.luna.LunaService
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal class LunaInjectLambda(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : Function0<LunaService> {
    /**
     * Resolves again on every call and stores nothing, so whether the same instance comes back
     * depends on the Koin definition.
     */
    override fun invoke(): LunaService {
        return callbacks.getKoin().get(LunaService::class, qualifier, parameters)
    }
}

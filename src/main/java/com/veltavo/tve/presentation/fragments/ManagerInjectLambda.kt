/*
 * Supplies the project's FragmentManager from the Koin container reached through the given
 * component callbacks, using an optional qualifier and parameters.
 */
package com.veltavo.tve.presentation.fragments

import android.content.ComponentCallbacks
import com.veltavo.tve.presentation.fragments.manager.FragmentManager
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal class ManagerInjectLambda(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : Function0<FragmentManager> {
    /**
     * Nothing is cached here, so each invoke asks Koin again; a missing definition fails at call
     * time.
     */
    override fun invoke(): FragmentManager {
        return callbacks.getKoin().get(FragmentManager::class, qualifier, parameters)
    }
}

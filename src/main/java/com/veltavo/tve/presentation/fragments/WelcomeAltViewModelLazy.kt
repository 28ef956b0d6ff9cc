/*
 * Produces a ViewModel on demand by passing the lifecycle owner, the AccessibilityViewModel class,
 * the qualifier and the parameters to b.b.
 */
package com.veltavo.tve.presentation.fragments

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import com.veltavo.tve.television.presentation.viewmodels.AccessibilityViewModel
import org.koin.androidx.viewmodel.ext.android.b
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal class WelcomeAltViewModelLazy(
    private val owner: LifecycleOwner,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : Function0<ViewModel> {
    /**
     * Each invoke makes a fresh call with the same four arguments and keeps no result of its own.
     */
    override fun invoke(): ViewModel {
        return b.b(
            owner,
            AccessibilityViewModel::class,
            qualifier,
            parameters)
    }
}

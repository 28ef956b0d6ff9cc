/*
 * Gets an AccessibilityViewModel through Koin's getViewModel for the given LifecycleOwner,
 * forwarding qualifier and parameters; used as Function0<ViewModel>, callers see only ViewModel
 * and must cast to reach its members.
 */
package com.veltavo.tve.presentation.fragments

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import com.veltavo.tve.television.presentation.viewmodels.AccessibilityViewModel
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class TelevisionAltViewModelProvider(
    private val owner: LifecycleOwner,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : Function0<ViewModel> {
    override fun invoke() =
        owner.getViewModel<AccessibilityViewModel>(AccessibilityViewModel::class, qualifier, parameters)
}

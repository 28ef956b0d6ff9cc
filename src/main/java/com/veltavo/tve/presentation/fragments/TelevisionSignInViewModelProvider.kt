/*
 * Asks Koin's getViewModel for a TelevisionSignInViewModel bound to the given LifecycleOwner, with
 * the stored qualifier and parameters; through the Function0<ViewModel> type callers get a plain
 * ViewModel and cast before using sign-in members.
 */
package com.veltavo.tve.presentation.fragments

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import com.veltavo.tve.television.presentation.viewmodels.TelevisionSignInViewModel
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class TelevisionSignInViewModelProvider(
    private val owner: LifecycleOwner,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : Function0<ViewModel> {
    override fun invoke() =
        owner.getViewModel<TelevisionSignInViewModel>(TelevisionSignInViewModel::class, qualifier, parameters)
}

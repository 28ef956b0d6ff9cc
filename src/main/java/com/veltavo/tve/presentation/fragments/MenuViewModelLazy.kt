/*
 * Supplies a MenuViewModel on demand: each invoke passes the stored owner, qualifier and optional
 * parameter supplier, with the MenuViewModel class, to b.b and returns its result.
 */
package com.veltavo.tve.presentation.fragments

import androidx.lifecycle.z
import com.veltavo.tve.television.presentation.viewmodels.MenuViewModel
import org.koin.androidx.viewmodel.ext.android.b
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

private class MenuViewModelLazy(
    private val owner: z,
    private val qualifier: Qualifier?,
    private val parameters: Function0<ParametersHolder>?
) : Function0<MenuViewModel> {
    override fun invoke(): MenuViewModel =
        b.b(owner, MenuViewModel::class, qualifier, parameters)
}

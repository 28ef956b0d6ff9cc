/*
 * Supplies a MyListViewModel on demand: each invoke hands the stored owner, qualifier and optional
 * parameter supplier, with the MyListViewModel class, to b.b and returns its result.
 */
package com.veltavo.tve.presentation.fragments

import androidx.lifecycle.z
import com.veltavo.tve.television.presentation.viewmodels.MyListViewModel
import org.koin.androidx.viewmodel.ext.android.b
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

private class MyListViewModelLazy(
    private val owner: z,
    private val qualifier: Qualifier?,
    private val parameters: Function0<ParametersHolder>?
) : Function0<MyListViewModel> {
    override fun invoke(): MyListViewModel =
        b.b(owner, MyListViewModel::class, qualifier, parameters)
}

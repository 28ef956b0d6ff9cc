/*
 * Passes each MenuClickModel it receives straight to MenuViewModel.onMenuSelected, so a menu-click
 * callback can be supplied as a plain one-argument function.
 */
package com.veltavo.tve.presentation.fragments

import com.veltavo.tve.domain.model.MenuClickModel
import com.veltavo.tve.television.presentation.viewmodels.MenuViewModel
import kotlin.jvm.internal.FunctionBase

private class MenuSelectionForwarder(
    private val viewModel: MenuViewModel
) : Function1<MenuClickModel, Unit>, FunctionBase<Unit> {
    override val arity: Int = 1

    override operator fun invoke(p1: MenuClickModel) {
        viewModel.onMenuSelected(p1)
    }
}

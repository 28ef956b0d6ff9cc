/*
 * Turns a pressed DPadButton into a call to SettingsFragment.handleDPadClick, so the fragment can
 * be handed over as a one-argument function.
 */
package com.veltavo.tve.presentation.fragments

import com.veltavo.tve.presentation.views.model.DPadButton
import kotlin.jvm.internal.FunctionBase

private class DPadClickForwarder(
    private val fragment: SettingsFragment
) : Function1<DPadButton, Unit>, FunctionBase<Unit> {
    override val arity: Int = 1

    override operator fun invoke(p1: DPadButton) = fragment.handleDPadClick(p1)
}

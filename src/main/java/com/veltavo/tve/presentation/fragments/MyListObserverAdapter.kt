/*
 * Wraps a one-argument function as an androidx Observer and forwards every changed value to it
 * unchanged.
 */
package com.veltavo.tve.presentation.fragments

import androidx.lifecycle.Observer
import kotlin.Function
import kotlin.jvm.internal.FunctionAdapter

private class MyListObserverAdapter(
    private val function1: Function1<Any?, Unit>
) : Observer<Any?>, FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> = function1

    override fun onChanged(t: Any?) = function1(t)

    /**
     * Equality depends only on the wrapped function, and hashCode uses the same delegate, so the
     * two stay consistent.
     */
    override fun equals(other: Any?): Boolean =
        other is Observer<*> && other is FunctionAdapter && getFunctionDelegate() == other.getFunctionDelegate()

    override fun hashCode(): Int = getFunctionDelegate().hashCode()
}

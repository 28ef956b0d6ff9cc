/*
 * Lets a one-argument function act as an androidx Observer by calling it with each new value.
 */
package com.veltavo.tve.presentation.fragments

import androidx.lifecycle.Observer
import kotlin.Function
import kotlin.jvm.internal.FunctionAdapter

private class ObserverFunctionAdapter(
    private val function2: Function1<Any?, Unit>
) : Observer<Any?>, FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> = function2

    override fun onChanged(t: Any?) = function2(t)

    /**
     * Two adapters count as equal when they wrap equal functions; hashCode is taken from that same
     * delegate.
     */
    override fun equals(other: Any?): Boolean =
        other is Observer<*> && other is FunctionAdapter && getFunctionDelegate() == other.getFunctionDelegate()

    override fun hashCode(): Int = getFunctionDelegate().hashCode()
}

package com.veltavo.tve.presentation.fragments

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

/**
 * Wraps a function as an [Observer]; two wrappers are equal when they wrap the same function.
 */
class LiveDataObserver<T>(private val function: (T) -> Unit) : Observer<T>,
    FunctionAdapter {
    override fun onChanged(value: T) = function(value)
    /**
     * Matches any Observer that is also a FunctionAdapter wrapping the same function, so a new
     * wrapper equals one already registered.
     */
    override fun equals(other: Any?) =
        (other is Observer<*> && other is FunctionAdapter && functionDelegate == other.functionDelegate)

    override fun getFunctionDelegate(): Function<*> = function
    /**
     * Hashes the wrapped function, keeping hashCode consistent with equals.
     */
    override fun hashCode() = functionDelegate.hashCode()
}

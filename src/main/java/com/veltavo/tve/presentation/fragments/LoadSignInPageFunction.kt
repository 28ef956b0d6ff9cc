/*
 * Bound, no-argument function reference that calls loadSignInPage on a TVProviderFragment
 * receiver.
 */
package com.veltavo.tve.presentation.fragments

import kotlin.jvm.internal.FunctionReferenceImpl

internal class LoadSignInPageFunction(receiver: Any) : FunctionReferenceImpl(
    0, receiver, TVProviderFragment::class.java,
    "loadSignInPage", "loadSignInPage()V", 0
), () -> Any? {
    /**
     * The receiver must be a TVProviderFragment, or the cast throws ClassCastException.
     */
    override fun invoke() = loadSignIn(
        (receiver as TVProviderFragment)
    )

    private fun loadSignIn(fragment: TVProviderFragment) = fragment.loadSignInPage()

}

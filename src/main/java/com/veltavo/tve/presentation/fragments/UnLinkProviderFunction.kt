/*
 * Bound, no-argument function reference that calls unLinkProvider on a TVProviderFragment
 * receiver.
 */
package com.veltavo.tve.presentation.fragments

import kotlin.jvm.internal.FunctionReferenceImpl

internal class UnLinkProviderFunction(receiver: Any) : FunctionReferenceImpl(
    0, receiver, TVProviderFragment::class.java,
    "unLinkProvider", "unLinkProvider()V", 0
), () -> Any? {
    /**
     * The receiver must be a TVProviderFragment, or the cast throws ClassCastException.
     */
    override fun invoke() = unLink(
        (receiver as TVProviderFragment)
    )

    private fun unLink(fragment: TVProviderFragment) = fragment.unLinkProvider()

}

/*
 * Bound, one-argument function reference that sends a video-load error to e(Throwable) on a
 * Timber.Forest receiver.
 */
package com.veltavo.tve.presentation.presenters

import kotlin.jvm.internal.FunctionReferenceImpl
import timber.log.Timber

internal class VideoErrorLogRef(receiver: Any) : FunctionReferenceImpl(
    1, receiver, Timber.Forest::class.java,
    "e", "e(Ljava/lang/Throwable;)V", 0
), (Throwable) -> Any? {
    /**
     * The receiver must be a Timber.Forest, or the cast throws ClassCastException.
     */
    override fun invoke(error: Throwable) = logError(
        (receiver as Timber.Forest), error
    )

    private fun logError(forest: Timber.Forest, error: Throwable) = forest.e(error)

}

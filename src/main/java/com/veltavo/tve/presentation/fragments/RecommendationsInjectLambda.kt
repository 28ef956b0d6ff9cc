/*
 * Supplies a RecommendationsUi from the Koin container reached through the given component
 * callbacks, using an optional qualifier and parameters.
 */
package com.veltavo.tve.presentation.fragments

import android.content.ComponentCallbacks
import com.veltavo.tve.ui.recommendations.RecommendationsUi
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal class RecommendationsInjectLambda(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : Function0<RecommendationsUi> {
    /**
     * Nothing is cached here, so each invoke asks Koin again; a missing definition fails at call
     * time.
     */
    override fun invoke(): RecommendationsUi {
        return callbacks.getKoin().get(RecommendationsUi::class, qualifier, parameters)
    }
}

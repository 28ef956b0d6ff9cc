package com.veltavo.tve.presentation.fragments

import android.content.ComponentCallbacks
import com.veltavo.tve.domain.usecases.TrackEventUseCase
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Resolves TrackEventUseCase from Koin when first read through lazy; a null qualifier selects the
 * unqualified definition.
 */
class SignInUseCaseProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : Function0<TrackEventUseCase> {
    override fun invoke() =
        callbacks.getKoin().get<TrackEventUseCase>(TrackEventUseCase::class, qualifier, parameters)
}

/*
 * Wraps a ConfigApi so each successful fetch is stored in the repository under its workspace id. A
 * failed fetch with a retryable error is answered with the stored copy; otherwise, or when nothing
 * is stored, the original error is passed on.
 */
package com.welredor.android.config

import arrow.core.some
import arrow.core.toOption
import com.welredor.android.common.Repository
import com.welredor.android.config.api.ConfigApi
import com.welredor.android.config.api.model.SdkConfiguration
import io.reactivex.Single

internal class CachingConfigApi(private val api: ConfigApi, private val repository: Repository<SdkConfiguration>) : ConfigApi {
    /**
     * Only successes are written, so a failed fetch never replaces the cached entry.
     */
    override fun getConfiguration(workspaceId: String): Single<SdkConfiguration> = api
        .getConfiguration(workspaceId)
        .doOnSuccess { repository.put(workspaceId, it) }
        .onErrorResumeNext { throwable -> handleError(workspaceId, throwable) }

    // Serves the cached configuration only when the request failed with a network error
    private fun handleError(
        workspaceId: String,
        throwable: Throwable
    ): Single<SdkConfiguration> = throwable.some()
        .filter { isRetryable(throwable) }
        .flatMap { repository.get(workspaceId).toOption() }
        .fold(
            { Single.error(throwable) },
            { Single.just(it) }
        )
}

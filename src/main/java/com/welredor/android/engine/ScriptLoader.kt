package com.welredor.android.engine

import arrow.core.None
import arrow.core.Option
import arrow.core.toOption
import com.welredor.android.common.FetchTimeRepository
import com.welredor.android.config.ConfigProvider
import com.welredor.android.network.NetworkErrorHandler
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit

/**
 * Handles loading the scripts from the API.
 *
 * Acts as a [ScriptProvider] which exposes a stream of scripts to load
 *
 * Polls for script updates at the interval given by the SDK configuration.
 *
 * If no script was ever previously retrieved, attempts to fetch it immediately.
 *
 * If an error occurs, use the old stored script (if present)
 */
public class ScriptLoader(
    private val workspaceId: String,
    private val repository: FetchTimeRepository<String>,
    private val configProvider: ConfigProvider,
    private val networkErrorHandler: NetworkErrorHandler,
    private val endpoint: (String) -> Single<String>
) : ScriptProvider {

    /**
     * Trimmed like fetched scripts, so the equality check in updateScript ignores surrounding
     * whitespace.
     */
    private var cachedScript: Option<String> = repository.get().toOption().map(String::trim)

    /**
     * Replays the latest script to late subscribers; nothing is emitted until syncScripts runs.
     */
    private val scriptSubject: BehaviorSubject<String> = BehaviorSubject.create()
    private val scriptStream: Observable<String> = scriptSubject

    override val latestScriptStream: Observable<String>
        get() = scriptStream

    private fun fetchScript(): Single<String> {
        return endpoint(workspaceId)
            .map(String::trim)
            .compose(
                networkErrorHandler.defaultOnErrorResumeNext {
                    "Error retrieving script"
                }
            )
            .doOnSuccess { script -> updateScript(script) }
    }

    private fun updateScript(script: String) {
        // Only persist when the script differs from the cached one
        if (cachedScript.filter { it == script } is None) {
            repository.store(script)
            cachedScript = script.toOption()
        }
    }

    private fun getCachedScript(): Maybe<String> {
        return cachedScript.fold(
            { Maybe.empty() },
            { script -> Maybe.just(script) }
        )
    }

    @Suppress("MaxLineLength")
    private fun watchConfigScript(): Observable<String> {
        // Each config emission restarts polling. With no cached script the first fetch fires at
        // once; otherwise it waits one interval.
        return configProvider
            .observeConfiguration()
            .map { it.scriptRefreshIntervalSeconds }
            .switchMap { delay ->
                val interval =
                    if (cachedScript is None) Observable.interval(0, delay, TimeUnit.SECONDS)
                    else Observable.interval(delay, TimeUnit.SECONDS)

                // A fetch still running at the next tick is dropped. Errors left after retries
                // complete quietly so polling continues.
                interval.switchMapMaybe {
                    fetchScript()
                        .compose(networkErrorHandler.retryOnError())
                        .toMaybe()
                        .onErrorComplete()
                }
            }
    }

    /**
     * On failure, fall back to the cached script, or emit nothing if none exists.
     */
    private fun getScriptWithFallback(): Maybe<String> =
        fetchScript().toMaybe().onErrorResumeNext { _: Throwable -> getCachedScript() }

    fun syncScripts(): Completable {
        // Polling starts only after the first fetch ends. The interval never completes, so this
        // Completable does not finish on its own.
        return Observable.concatArray(
            getScriptWithFallback().toObservable(),
            watchConfigScript()
        )
            .subscribeOn(Schedulers.io())
            .distinctUntilChanged()
            .doOnNext {
                scriptSubject.onNext(it)
            }
            .ignoreElements()
    }
}

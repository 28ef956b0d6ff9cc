/*
 * Polls the configuration API for one workspace and republishes each distinct result through a
 * shared BehaviorSubject. Each emitted configuration sets the delay before the next fetch, and a
 * failed fetch reuses the run's last configuration. Polling happens only while the returned
 * Completable is subscribed, on the io scheduler.
 */
package com.welredor.android.config

import arrow.core.None
import arrow.core.Option
import arrow.core.some
import com.welredor.android.common.logFailure
import com.welredor.android.common.mapToResultOrError
import com.welredor.android.config.api.ConfigApi
import com.welredor.android.config.api.model.SdkConfiguration
import com.welredor.android.logging.Logger
import com.welredor.android.network.NetworkErrorHandler
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit

internal class PollingConfigProvider(
    private val workspaceId: String,
    private val api: ConfigApi,
    private val logger: Logger,
    private val networkErrorHandler: NetworkErrorHandler
) : ConfigProvider {

    /**
     * Late subscribers immediately get the most recent configuration.
     */
    private val configSubject = BehaviorSubject.create<SdkConfiguration>()
    private val configObservable: Observable<SdkConfiguration> = configSubject

    override fun observeConfiguration(): Observable<SdkConfiguration> = configObservable

    fun startPolling(): Completable {
        val intervalSubject = PublishSubject.create<Long>()
        var lastEmitted: Option<SdkConfiguration> = None

        // startWith(0) fetches at once. Each result feeds its cacheExpirySeconds back into
        // intervalSubject, and switchMap drops the old timer, so a value of 300 schedules the next
        // fetch 300 seconds later. This feedback runs before distinctUntilChanged, so unchanged or
        // fallback configurations still rearm the timer. A failure with no earlier configuration
        // ends the Completable with that error.
        return intervalSubject.startWith(0L)
            .switchMap { interval ->
                Observable.timer(interval, TimeUnit.SECONDS)
                    .switchMapSingle {
                        Single.defer { api.getConfiguration(workspaceId) }
                            .logFailure(logger, "fetching configuration")
                            .mapToResultOrError(logger) { "Fetched configuration information" }
                            .compose(networkErrorHandler.build())
                            // Fall back to the last emitted configuration when fetching fails
                            .onErrorResumeNext { fallbackConfiguration(lastEmitted, it) }
                    }
            }
            .doOnNext { config -> intervalSubject.onNext(config.cacheExpirySeconds) }
            .distinctUntilChanged()
            .doOnNext { config ->
                configSubject.onNext(config)
                lastEmitted = config.some()
            }
            .subscribeOn(Schedulers.io())
            .ignoreElements()
    }

    private fun fallbackConfiguration(lastEmitted: Option<SdkConfiguration>, throwable: Throwable): Single<SdkConfiguration> =
        lastEmitted
            .fold(
                { Single.error(throwable) },
                { Single.just(it) }
            )
}

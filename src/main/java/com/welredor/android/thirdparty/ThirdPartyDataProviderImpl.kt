/*
 * Supplies third-party data for a set of aliases: one initial API fetch, then a refetch on each
 * later session change, each result tagged as coming from the API or the cache. Successful fetches
 * are stored together with their aliases, and failures fall back to that stored copy only when the
 * aliases match exactly. Initial fetches fall back straight away; refetches first go through the
 * network error handler's retry.
 */
package com.welredor.android.thirdparty

import arrow.core.getOrElse
import arrow.core.toOption
import com.welredor.android.common.FetchTimeRepository
import com.welredor.android.event.SessionIdProvider
import com.welredor.android.event.UserIdAndSessionId
import com.welredor.android.network.NetworkErrorHandler
import com.welredor.android.thirdparty.api.ThirdPartyDataApi
import com.welredor.android.thirdparty.ThirdPartyDataProvider.DataSource
import com.welredor.android.thirdparty.api.model.ThirdPartyDataBody
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

internal class ThirdPartyDataProviderImpl(
    private val api: ThirdPartyDataApi,
    private val sessionIdProvider: SessionIdProvider,
    private val repository: FetchTimeRepository<Pair<Map<String, String>, Map<String, List<String>>>>,
    private val networkErrorHandler: NetworkErrorHandler
) : ThirdPartyDataProvider {

    override fun fetchThirdPartyData(aliases: Map<String, String>): Observable<Pair<Map<String, List<String>>, DataSource>> {
        // concatWith subscribes to the 100 ms timer only after the initial result is emitted, and
        // the session stream after that, where skip(1) drops the first session emission received.
        return Single.defer { fetchInitialData(aliases) }
            .toObservable()
            .concatWith(
                Single.timer(100, TimeUnit.MILLISECONDS)
                    .flatMapObservable { awaitSessionChangeRefetch(aliases, it) }
            )
            .subscribeOn(Schedulers.io())
    }

    /** Fetches from the API and stores the result */
    private fun fetchAndPersist(aliases: Map<String, String>): Single<Pair<Map<String, List<String>>, DataSource>> {
        // Empty aliases skip the network, store nothing and report an empty map as cache data.
        if (aliases.isEmpty()) {
            return Single.just(emptyMap<String, List<String>>() to DataSource.CACHE)
        }

        return Single.defer { fetchFromApi(aliases) }
            .doOnSuccess { persistFetchedData(aliases, it) }
            .map { toApiSourcePair(it) }
    }

    private fun fetchFromApi(aliases: Map<String, String>) = api.getData(ThirdPartyDataBody(aliases))

    private fun persistFetchedData(aliases: Map<String, String>, data: Map<String, List<String>>) {
        repository.store(aliases to data)
    }

    private fun toApiSourcePair(data: Map<String, List<String>>) = data to DataSource.API

    /** Fetches from the cache */
    private fun getFromCache(aliases: Map<String, String>) =
        Single.fromCallable { readCachedData(aliases) }
            .map { toCacheSourcePair(it) }

    private fun readCachedData(aliases: Map<String, String>): Map<String, List<String>> {
        return repository
            .get()
            .toOption()
            .filter { it.first == aliases }
            .map { it.second }
            .getOrElse { emptyMap() }
    }

    private fun toCacheSourcePair(data: Map<String, List<String>>) = data to DataSource.CACHE

    /** Fetches from the API and stores the result, but, if errors, get from cache */
    private fun fetchWithCacheFallback(aliases: Map<String, String>): Single<Pair<Map<String, List<String>>, DataSource>> {
        return fetchAndPersist(aliases)
            .onErrorResumeNext { error: Throwable -> fallbackToCacheOnError(aliases, error) }
    }

    private fun fallbackToCacheOnError(aliases: Map<String, String>, error: Throwable) = getFromCache(aliases)

    /** Fetches from the API through the network error handler and stores the result, but, if errors, get from cache */
    private fun fetchWithNetworkErrorFallback(aliases: Map<String, String>) =
        fetchAndPersist(aliases)
            .compose(networkErrorHandler.retryOnError())
            .onErrorResumeNext { error: Throwable -> fallbackToCacheOnNetworkError(aliases, error) }

    /**
     * Refetches apply networkErrorHandler.retryOnError() first and then fall back to cached
     * data.
     */
    private fun fallbackToCacheOnNetworkError(aliases: Map<String, String>, error: Throwable) =
        getFromCache(aliases)

    /** First fetch fetches and falls back to cache on errors */
    private fun fetchInitialData(aliases: Map<String, String>) = fetchWithCacheFallback(aliases)

    /** Refetches on every subsequent session change */
    private fun awaitSessionChangeRefetch(
        aliases: Map<String, String>,
        tick: Long
    ) = sessionIdProvider.sessionIdObservable()
        .skip(1)
        .switchMapSingle { refetchOnSessionChange(aliases, it) }

    private fun refetchOnSessionChange(
        aliases: Map<String, String>,
        it: UserIdAndSessionId
    ) = fetchWithNetworkErrorFallback(aliases)
}

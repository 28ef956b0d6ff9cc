package com.welredor.android.common.cache.rx

import com.welredor.android.common.cache.ExpiringCache
import io.reactivex.Single

/** The fresh cached value, else the one [fetch] gives, which is cached. */
fun <T : Any> ExpiringCache<T>.getOrFetch(fetch: () -> Single<T>): Single<T> =
    Single.defer { get()?.let { Single.just(it) } ?: fetch().doOnSuccess(::put) }

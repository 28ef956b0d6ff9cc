/*
 * Watches query states for each user and saves each change in third-party data usage to the local
 * usage table. persistQueryUsages pairs every query-state emission with the latest configuration
 * and reduces it to the non-empty usage per query. It then inserts that usage on the io scheduler,
 * unless its JSON form is over the size limit. Oversized usage and insert failures are reported
 * and then ignored, so the stream keeps running.
 */
package com.welredor.android.thirdparty

import com.welredor.android.common.room.converters.JsonConverter
import com.welredor.android.config.ConfigProvider
import com.welredor.android.engine.model.QueryState
import com.welredor.android.errorreporting.ErrorReporter
import com.welredor.android.logging.Logger
import com.welredor.android.thirdparty.db.ThirdPartyUsageDao
import com.welredor.android.thirdparty.db.model.ThirdPartyUsage
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.rxkotlin.withLatestFrom
import io.reactivex.schedulers.Schedulers
import java.util.Date

@Suppress("RestrictedApi")
internal class ThirdPartyUsageTracker(
    private val queryStateObservable: Observable<Pair<String, Map<String, QueryState>>>,
    private val configProvider: ConfigProvider,
    private val errorReporter: ErrorReporter,
    private val dao: ThirdPartyUsageDao,
    private val logger: Logger,
    private val currentTimeFunc: () -> Date
) {
    /**
     * This code is responsible for:
     *
     * 1. Listen to query state changes.
     * 2. Persisting active query usage locally.
     */
    fun persistQueryUsages(): Completable =
        queryStateObservable
            .withLatestFrom(configProvider.observeConfiguration())
            .map { (userIdAndQueryStates, configuration) ->
                val (userId, queryStates) = userIdAndQueryStates
                // withLatestFrom drops any query states emitted before a configuration arrives.
                // distinctUntilChanged then skips a triple equal to the previous one, so the same
                // user, usage and configuration are not stored twice in a row.
                Triple(
                    userId,
                    collectActiveUsage(queryStates),
                    configuration
                )
            }
            .distinctUntilChanged()
            .flatMapCompletable { (userId, tpdUsage, configuration) ->
                val usageSizeInBytes = tpdUsage.measureSize()
                // Size is the character count of the JSON form. For example, 60000 exceeds 51200
                // and yields UsageTooLargeException(60000, 51200) instead of an insert. An empty
                // usage map still passes this check and is inserted.
                val insertOrFail = when {
                    usageSizeInBytes <= MAX_USAGE_SIZE_IN_BYTES -> {
                        Single.fromCallable {
                            dao.insert(
                                configuration.tpdUsageCap,
                                ThirdPartyUsage(
                                    date = currentTimeFunc(),
                                    userId = userId,
                                    usage = tpdUsage
                                )
                            )
                        }
                    }
                    else -> Single.error(UsageTooLargeException(usageSizeInBytes, MAX_USAGE_SIZE_IN_BYTES))
                }
                // The error is reported and then swallowed, so one bad emission does not end the
                // flatMapCompletable stream.
                insertOrFail
                    .subscribeOn(Schedulers.io())
                    .doOnError { errorReporter.report("Cannot persist tpd usage: $tpdUsage", it) }
                    .doOnSuccess { logger.debug { "Persisted tpd usage - $tpdUsage ($it)" } }
                    .toCompletable()
                    .onErrorResumeNext { Completable.complete() }
            }

    companion object {
        private const val MAX_USAGE_SIZE_IN_BYTES = 51200

        /**
         * Returns the length of the JSON form of this usage.
         */
        private fun Map<String, Any>.measureSize(): Int =
            JsonConverter.toJson(this).length

        /**
         * Collects active query usage into map.
         */
        private fun collectActiveUsage(
            queryStates: Map<String, QueryState>
        ): Map<String, Map<String, List<String>>> {
            // Query states with an empty tpdUsage are dropped. For example, {a: empty, b: {x:
            // [1]}} gives {b: {x: [1]}}.
            return queryStates.asSequence()
                .filter { it.value.tpdUsage.isNotEmpty() }
                // Add to usage map
                .map { it.key to it.value.tpdUsage }
                .toMap()
        }
    }
}

/*
 * Uploads stored third-party usage records to the API and deletes each record once it is accepted
 * or rejected with a client error. publishPendingUsages reads the pending rows from the dao and
 * sends each one through publishUsage. observeConnectivity starts that pass whenever the network
 * becomes available. An upload that fails with anything other than a client error leaves its row
 * in place for a later pass.
 */
package com.welredor.android.thirdparty

import android.database.sqlite.SQLiteBlobTooBigException
import com.welredor.android.common.isClientError
import com.welredor.android.common.log
import com.welredor.android.logging.Logger
import com.welredor.android.network.NetworkConnectivityProvider
import com.welredor.android.network.NetworkErrorHandler
import com.welredor.android.thirdparty.api.ThirdPartyDataApi
import com.welredor.android.thirdparty.api.model.ThirdPartyDataUsageBody
import com.welredor.android.thirdparty.db.ThirdPartyUsageDao
import com.welredor.android.thirdparty.db.model.ThirdPartyUsage
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import retrofit2.HttpException

@Suppress("RestrictedApi")
internal class ThirdPartyUsageReporter(
    private val api: ThirdPartyDataApi,
    private val dao: ThirdPartyUsageDao,
    private val networkConnectivityProvider: NetworkConnectivityProvider,
    private val networkErrorHandler: NetworkErrorHandler,
    private val logger: Logger
) {

    /**
     * An oversized-blob read error clears the whole usage table and ends the stream empty instead
     * of failing it. Any other read error still propagates. Empty lists are skipped, so nothing is
     * logged or sent for them.
     */
    internal fun publishPendingUsages(): Completable =
        dao.getUsages()
            .doOnError { e ->
                if (e is SQLiteBlobTooBigException) {
                    dao.deleteAll()
                }
            }
            .onErrorResumeNext { e: Throwable ->
                if (e is SQLiteBlobTooBigException) Flowable.empty() else Flowable.error(e)
            }
            .filter { it.isNotEmpty() }
            .log(logger, "Attempting to publish usages")
            .flatMapCompletable { usages ->
                Observable.fromIterable(usages)
                    .flatMapCompletable { publishUsage(it) }
            }

    /**
     * Because of distinctUntilChanged, only a change between connected and not connected has any
     * effect. switchMapCompletable disposes a running publish as soon as the connection drops.
     */
    internal fun observeConnectivity(): Completable =
        networkConnectivityProvider.observe()
            .map { it != NetworkConnectivityProvider.Status.NOT_CONNECTED }
            .distinctUntilChanged()
            .switchMapCompletable { connected ->
                if (connected) {
                    publishPendingUsages()
                } else {
                    Completable.complete()
                }
            }

    /**
     * Every error ends in onErrorComplete, so one failed usage never stops the other uploads
     * started by publishPendingUsages.
     */
    fun publishUsage(usage: ThirdPartyUsage): Completable =
        Single.fromCallable { usage.toUsageBody() }
            .flatMapCompletable { api.reportUsage(it) }
            .toSingleDefault(true)
            .compose(networkErrorHandler.scheduler())
            .toCompletable()
            .doOnError { e ->
                if (e is HttpException && e.code().isClientError()) {
                    // A client-error response drops the row just as a success does. Any other
                    // error keeps the row for a later retry.
                    dao.deleteUsage(usage)
                }
            }
            .doOnComplete { dao.deleteUsage(usage) }
            .compose(
                networkErrorHandler.handleErrors<Unit> { "Error publishing tpd usage: $usage" }
            )
            .onErrorComplete()

    companion object {
        private fun ThirdPartyUsage.toUsageBody(): ThirdPartyDataUsageBody {
            return ThirdPartyDataUsageBody(
                userId,
                date,
                usage
            )
        }
    }
}

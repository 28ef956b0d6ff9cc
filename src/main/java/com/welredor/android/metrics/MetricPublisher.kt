/*
 * Uploads stored metrics in batches and deletes the local rows once the server has accepted or
 * rejected them with a client error. publishUnpublishedMetrics pairs each emission of unpublished
 * metric contexts with the latest configuration and waits depending on how many metrics are
 * stored. It then loads each context's metrics, splits them into chunks of the batch size limit
 * and sends each chunk as one request. I/O and HTTP failures are swallowed per chunk, so rows that
 * failed to send stay in the store.
 */
package com.welredor.android.metrics

import com.welredor.android.common.isClientError
import com.welredor.android.common.log
import com.welredor.android.config.ConfigProvider
import com.welredor.android.config.api.model.SdkConfiguration
import com.welredor.android.context.PlatformProvider
import com.welredor.android.logging.Logger
import com.welredor.android.metrics.api.MetricApi
import com.welredor.android.metrics.api.models.MetricBody
import com.welredor.android.metrics.api.models.MetricContext
import com.welredor.android.metrics.api.models.MetricItem
import com.welredor.android.metrics.db.MetricDao
import com.welredor.android.metrics.db.model.MetricContextEntity
import com.welredor.android.metrics.db.model.MetricEntity
import com.welredor.android.network.NetworkErrorHandler
import io.reactivex.BackpressureStrategy
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.rxkotlin.combineLatest
import java.io.IOException
import java.util.concurrent.TimeUnit
import org.reactivestreams.Publisher
import retrofit2.HttpException

/**
 * When publishTime is false every uploaded item carries a null timestamp instead of the stored
 * one.
 */
internal class MetricPublisher(
    private val api: MetricApi,
    private val dao: MetricDao,
    private val networkErrorHandler: NetworkErrorHandler,
    private val logger: Logger,
    private val configProvider: ConfigProvider,
    private val publishTime: Boolean,
    private val platformProvider: PlatformProvider
) {

    fun publishUnpublishedMetrics(): Completable {
        // combineLatest emits again whenever either the DAO or the configuration emits. The delay
        // selector delays each emission on its own, so a newer emission does not cancel a pass
        // that is still waiting. Any error reaching onErrorComplete ends the stream as completed,
        // and nothing more is published from it.
        return dao.unpublishedMetric()
            .combineLatest(configProvider.observeConfiguration().toFlowable(BackpressureStrategy.LATEST))
            .delay { delayBeforePublish(it) }
            .flatMapCompletable { publishForEachContext(it) }
            .onErrorComplete()
    }

    /**
     * dao.count() is read when the pair arrives and counts every stored metric across all
     * contexts. With a limit of 100, 150 stored gives 0 s, while 40 stored with
     * metricBatchDelaySeconds 30 waits 30 s.
     */
    private fun delayBeforePublish(it: Pair<List<MetricContextEntity>, SdkConfiguration>): Publisher<Long> {

        val (_, config) = it

        // publish at once when a full batch is waiting, otherwise wait for the batch delay
        val delay = if (dao.count() >= config.metricBatchSizeLimit) {
            0L
        } else {
            config.metricBatchDelaySeconds
        }

        return Flowable.timer(delay, TimeUnit.SECONDS)
    }

    /**
     * An error escaping any one context's chain fails the whole pass. Recoverable network errors
     * are already turned into completion in sendChunk.
     */
    private fun publishForEachContext(it: Pair<List<MetricContextEntity>, SdkConfiguration>): Completable {
        val (contexts, config) = it
        return Flowable.fromIterable(contexts)
            .flatMapCompletable { publishContext(it, config) }
    }

    private fun publishContext(
        context: MetricContextEntity,
        config: SdkConfiguration
    ): Completable {
        // Every list that dao.metricsFor yields for this context is chunked and sent.
        return dao.metricsFor(context.id)
            .flatMapCompletable { publishChunks(config, context, it) }
    }

    private fun publishChunks(
        config: SdkConfiguration,
        context: MetricContextEntity,
        metrics: List<MetricEntity>
    ): Completable {
        // Chunks are sent as separate requests: 250 metrics with a limit of 100 become requests of
        // 100, 100 and 50. chunked throws if metricBatchSizeLimit is zero or negative.
        return Flowable
            .fromIterable(metrics.chunked(config.metricBatchSizeLimit))
            .log(logger, "Attempting to publish metrics")
            .flatMapCompletable { sendChunk(context, it) }
    }

    private fun sendChunk(
        context: MetricContextEntity,
        chunkedMetrics: List<MetricEntity>
    ): Completable {
        // An empty stored userId is sent as null.
        val userId = context.userId.ifEmpty { null }
        val metricContext = context.toMetricContext()
        val metrics = chunkedMetrics.map { it.toMetricItem() }
        // The delete callbacks sit before networkErrorHandler, so they see the raw Retrofit error.
        // Any IOException or HttpException that reaches onErrorResumeNext completes this chunk
        // without failing the others.
        return api.trackMetrics(
            userId,
            MetricBody(metricContext, metrics)
        )
            .doOnError { deleteRejectedMetrics(context, chunkedMetrics, it) }
            .doOnComplete { deleteSentMetrics(context, chunkedMetrics) }
            .compose(networkErrorHandler.handleErrors<Unit> { "Error tracking events" })
            .onErrorResumeNext { ignoreRecoverableError(it) }
    }

    private fun deleteRejectedMetrics(
        context: MetricContextEntity,
        chunkedMetrics: List<MetricEntity>,
        it: Throwable
    ) {
        // Only client-error responses drop the chunk. Server errors and non-HTTP failures leave
        // the rows stored.
        if (it is HttpException) {
            if (it.code().isClientError()) {
                dao.deleteMetrics(context, chunkedMetrics)
            }
        }
    }

    private fun deleteSentMetrics(
        context: MetricContextEntity,
        chunkedMetrics: List<MetricEntity>
    ) {
        dao.deleteMetrics(context, chunkedMetrics)
    }

    /**
     * Any other error fails the chunk and propagates up to onErrorComplete in
     * publishUnpublishedMetrics.
     */
    private fun ignoreRecoverableError(it: Throwable) =
        if (it is IOException || it is HttpException) {
            Completable.complete()
        } else {
            Completable.error(it)
        }

    /**
     * The platform name comes from platformProvider, and the totals come from the stored context
     * row.
     */
    fun MetricContextEntity.toMetricContext() =
        MetricContext(platformProvider.platformInfo.name, totalEvents, totalSegments)

    fun MetricEntity.toMetricItem() =
        MetricItem(name, value, labels, timestamp.takeIf { publishTime })
}

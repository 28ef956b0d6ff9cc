package com.veltavo.adtech.welredor

import com.welredor.android.logging.Logger
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * The segments SDK while it runs: its tasks (config, script, sessions, the query engine, uploads
 * and metrics) and the processed events it keeps, with the current user's segments as they change.
 */
internal class SegmentsSdk(
    tasks: List<Completable>,
    processedEventsPersistence: Disposable,
    userSegments: Observable<Pair<String, Set<String>>>,
    logger: Logger,
) : WelredorSegmentsProvider {
    @Volatile
    private var segments = emptyList<String>()
    private val running = CompositeDisposable()

    init {
        running.add(userSegments.subscribe { (_, current) -> segments = current.sorted() })
        running.add(processedEventsPersistence)
        tasks.forEach { task -> running.add(task.subscribe({}, { logger.error(it) { "A segments SDK task ended" } })) }
    }

    override fun segments(): List<String> = segments

    fun stop() = running.dispose()
}

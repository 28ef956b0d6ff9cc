package com.welredor.android.metrics

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/** The SDK's own figures: its state, how long starting and the last query took, what it holds. */
data class SdkMetrics(
    val state: SdkState = SdkState.Initialising,
    val initialisationTaskDuration: Long? = null,
    val queryLanguageDuration: Long? = null,
    val totalEvents: Int = 0,
    val totalSegments: Int = 0,
)

enum class SdkState { Initialising, Running }

/** Keeps the latest SdkMetrics; an update that gives null leaves them as they are. */
internal class SdkMetricsHolder : SdkMetricsUpdater {
    private val current = BehaviorSubject.createDefault(SdkMetrics())

    val sdkMetrics: Observable<SdkMetrics> = current.hide()

    @Synchronized
    override fun update(func: (SdkMetrics) -> SdkMetrics?) {
        func(current.value!!)?.let(current::onNext)
    }
}

/*
 * Applies a caller's function, which may return null, to the current SdkMetrics.
 */
package com.welredor.android.metrics

internal interface SdkMetricsUpdater {
    fun update(func: (SdkMetrics) -> SdkMetrics?)
}

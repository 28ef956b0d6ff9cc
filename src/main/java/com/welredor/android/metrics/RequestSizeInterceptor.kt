/*
 * Records the body size of outgoing OkHttp requests that opt in by carrying a
 * TrackRequestSizeMetric header, whose value becomes the metric name.
 */
package com.welredor.android.metrics

import arrow.core.toOption
import okhttp3.Interceptor
import okhttp3.Response

internal class RequestSizeInterceptor(
    val metricTracker: MetricReporter
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()

        // Both headers must be present and Content-Length must parse as an Int; otherwise, e.g.
        // with a missing or non-numeric length, the request proceeds untouched, marker included.
        return originalRequest
            .header("TrackRequestSizeMetric")
            .toOption()
            .flatMap { metric ->
                originalRequest
                    .header("Content-Length")
                    .toOption()
                    .flatMap { it.toIntOrNull().toOption() }
                    .map { size -> metric to size }
            }
            .fold(
                { chain.proceed(originalRequest) },
                {
                    val (name, size) = it

                    metricTracker.record(Metric.named(name, size))

                    // The marker header is stripped so it is not sent on.
                    val newRequest = originalRequest
                        .newBuilder()
                        .headers(
                            originalRequest.headers
                                .newBuilder()
                                .removeAll("TrackRequestSizeMetric")
                                .build()
                        )
                        .build()
                    chain.proceed(newRequest)
                }
            )
    }

    companion object
}

package com.welredor.android.config.api.model

/**
 * The SDK's remote configuration: how long it stays fresh, how often the query script is
 * fetched again, how long a session lasts without activity, and the OS, SDK and app versions
 * (wildcard patterns, app versions keyed by app id pattern) on which the SDK is off. Events go
 * up in batches of at most eventBatchSize, once that many wait or eventPublishDelaySeconds after
 * the last new one. Third-party data is fetched for the aliases whose tags tpdAliases names, and
 * at most tpdUsageCap usages of it wait to be reported. A user's metrics are kept when the user's
 * chance (1 to 100) is within metricSamplingChance, or within metricSamplingMaxChance when the
 * state-sync chance is within stateSyncSamplingChance; at most maxMetricCount wait, and they go up
 * in batches of at most metricBatchSizeLimit, at once when a batch is full, else after
 * metricBatchDelaySeconds. The device keeps at most eventsCacheSizeLimit events.
 */
data class SdkConfiguration(
    val cacheExpirySeconds: Long,
    val scriptRefreshIntervalSeconds: Long = 3600,
    val sessionTimeoutInSeconds: Long = 1800,
    val disableOsVersions: Map<String, List<String>> = emptyMap(),
    val disableSdkVersions: List<String> = emptyList(),
    val disableAppVersions: Map<String, List<String>> = emptyMap(),
    val eventBatchSize: Int = 50,
    val eventPublishDelaySeconds: Long = 10,
    val tpdAliases: List<String> = emptyList(),
    val tpdUsageCap: Int = 100,
    val metricSamplingChance: Int = 1,
    val metricSamplingMaxChance: Int = 10,
    val stateSyncSamplingChance: Int = 10,
    val maxMetricCount: Int = 1000,
    val metricBatchSizeLimit: Int = 100,
    val metricBatchDelaySeconds: Long = 60,
    val eventsCacheSizeLimit: Int = 1000,
)

/*
 * Builds named numeric samples for a MetricReporter through factory functions in the companion
 * object. Duration factories take milliseconds and convert them with toSeconds, count factories
 * widen their Int or Long to Double, and some attach a labels map for grouping. Names are fixed
 * literals except in named, whose caller supplies the name.
 */
package com.welredor.android.metrics

data class Metric(val name: String, val value: Double, val labels: Map<String, Any> = emptyMap()) {

    companion object {
        fun calculateDeltaSeconds(durationInMillis: Long): Metric =
            Metric("sdk_calculate_delta_querylanguage_seconds", durationInMillis.toSeconds())

        fun eventsBatchNoResponse(total: Int): Metric =
            Metric("sdk_events_batch_no_response_total", total.toDouble())

        fun releasedEvents(total: Int): Metric =
            Metric("sdk_events_released_total", total.toDouble())

        fun failedEvents(total: Int): Metric =
            Metric("sdk_events_failed_total", total.toDouble())

        fun eventsBatchSize(total: Int): Metric =
            Metric("sdk_events_batch_size_total", total.toDouble())

        fun eventsQuerySeconds(durationInMillis: Long): Metric =
            Metric("sdk_events_querylanguage_seconds", durationInMillis.toSeconds())

        /**
         * Labels carry the bridge function's string and the thread kind, e.g. TRACK_EVENT on the
         * main thread taking 250 ms gives 0.25 with function_name=trackEvent and thread=ui.
         */
        fun functionCall(function: BridgeFunction, durationInMillis: Long, isMainThread: Boolean): Metric =
            Metric(
                "sdk_function_call_duration_seconds",
                durationInMillis.toSeconds(),
                mapOf(
                    "function_name" to function.value,
                    "thread" to if (isMainThread) "ui" else "background"
                )
            )

        /**
         * Value is always 1.0, so each call stands for one initialisation, split by the
         * connectivity label.
         */
        fun initialisation(connectivity: Boolean): Metric =
            Metric(
                "sdk_initialisation_total",
                1.0,
                mapOf("connectivity" to if (connectivity) "online" else "offline")
            )

        fun initialisationTaskDuration(durationInMillis: Long): Metric =
            Metric(
                "sdk_initialisation_task_duration_seconds",
                durationInMillis.toSeconds(),
                mapOf(
                    "sdk_version" to "1.5.12"
                )
            )

        /**
         * The fraction is passed through unscaled; callers decide whether it lies in 0–1 or is a
         * percentage.
         */
        fun heapMemoryLimitFraction(percentage: Double): Metric =
            Metric("sdk_heap_memory_limit_fraction_used", percentage)

        fun heapMemoryBytes(total: Long): Metric =
            Metric("sdk_heap_memory_bytes_used", total.toDouble())

        fun mergeStatesMigration(durationInMillis: Long): Metric =
            Metric(
                "sdk_merge_states_migration_seconds",
                durationInMillis.toSeconds(),
                mapOf("sdk_version" to "1.5.12")
            )

        fun directStateMigration(durationInMillis: Long): Metric =
            Metric(
                "sdk_direct_state_migration_seconds",
                durationInMillis.toSeconds(),
                mapOf("sdk_version" to "1.5.12")
            )

        fun cacheReplayMigration(durationInMillis: Long): Metric =
            Metric(
                "sdk_cache_replay_migration_seconds",
                durationInMillis.toSeconds(),
                mapOf("sdk_version" to "1.5.12")
            )

        fun queryStatesBytes(total: Int): Metric =
            Metric("sdk_query_states_byte_total", total.toDouble())

        /**
         * Used by RequestSizeInterceptor with a name taken from a request header and the parsed
         * Content-Length.
         */
        fun named(name: String, size: Int): Metric =
            Metric(name, size.toDouble())

        fun externalStateQuerySeconds(durationInMillis: Long): Metric =
            Metric("sdk_external_state_querylanguage_seconds", durationInMillis.toSeconds())

        /**
         * Floating division keeps the sub-second part: 1500 ms becomes 1.5, where integer division
         * by 1000 would give 1.
         */
        fun Long.toSeconds(): Double = this / 1000.0
    }
}

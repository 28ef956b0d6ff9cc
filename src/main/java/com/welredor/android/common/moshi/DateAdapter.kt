package com.welredor.android.common.moshi

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import java.time.Instant
import java.util.Date

/** The SDK APIs' times: ISO-8601 instants in UTC, such as 2026-12-17T10:15:30.123Z. */
object DateAdapter {
    @ToJson
    fun toDateString(date: Date): String = date.toInstant().toString()

    @FromJson
    fun fromDateString(text: String): Date = Date.from(Instant.parse(text))
}

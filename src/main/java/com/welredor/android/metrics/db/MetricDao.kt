/*
 * Buffers metrics in SQLite until they are published: metric_context holds each distinct user id,
 * event count and segment count once, and metric rows point at it by context_id. insertMetric
 * finds or makes the context and adds a row, unpublishedMetric re-lists the contexts that hold
 * rows after each change, metricsFor reads one context's rows, and deleteMetrics removes published
 * rows and then any contexts left empty.
 */
package com.welredor.android.metrics.db

import android.content.ContentValues
import android.content.Context
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.squareup.moshi.Moshi
import com.welredor.android.common.db.mapRows
import com.welredor.android.common.moshi.propertiesAdapter
import com.welredor.android.metrics.db.model.MetricContextEntity
import com.welredor.android.metrics.db.model.MetricEntity
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.subjects.BehaviorSubject
import java.util.Date

/**
 * The stored metrics in SQLite, grouped by the context they were taken under; the contexts that
 * hold metrics are emitted again after each change.
 */
class MetricDao(context: Context, moshi: Moshi) : SQLiteOpenHelper(context, "segments_metrics.db", null, 1) {
    private val labelsAdapter = moshi.propertiesAdapter()
    private val changes = BehaviorSubject.createDefault(Unit)

    override fun onCreate(db: SQLiteDatabase) {
        // The UNIQUE constraint lets insertMetric rely on CONFLICT_IGNORE: a second metric under
        // user u, 120 events and 4 segments reuses the first context's id.
        db.execSQL(
            "CREATE TABLE metric_context (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT NOT NULL, " +
                "total_events INTEGER NOT NULL, total_segments INTEGER NOT NULL, " +
                "UNIQUE (user_id, total_events, total_segments))",
        )
        db.execSQL(
            "CREATE TABLE metric (id INTEGER PRIMARY KEY AUTOINCREMENT, context_id INTEGER NOT NULL, " +
                "name TEXT NOT NULL, value REAL NOT NULL, labels TEXT NOT NULL, timestamp INTEGER NOT NULL)",
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit

    /**
     * Counts metric rows over all contexts, not the contexts themselves.
     */
    fun count(): Int = DatabaseUtils.queryNumEntries(readableDatabase, "metric").toInt()

    /** Stores the metric under its context, which is made the first time it is used. */
    @Suppress("LongParameterList")
    fun insertMetric(totalEvents: Int, totalSegments: Int, context: String, name: String, value: Double, labels: Map<String, Any>, timestamp: Date) {
        writableDatabase.run {
            val contextValues = ContentValues().apply {
                put("user_id", context)
                put("total_events", totalEvents)
                put("total_segments", totalSegments)
            }
            // When the context already exists this insert does nothing, so the id is read back by
            // the lookup below, which finds the row in both cases.
            insertWithOnConflict("metric_context", null, contextValues, SQLiteDatabase.CONFLICT_IGNORE)
            val contextId = rawQuery(
                "SELECT id FROM metric_context WHERE user_id = ? AND total_events = ? AND total_segments = ?",
                arrayOf(context, totalEvents.toString(), totalSegments.toString()),
            ).use { it.moveToFirst(); it.getLong(0) }
            insert("metric", null, ContentValues().apply {
                put("context_id", contextId)
                put("name", name)
                put("value", value)
                put("labels", labelsAdapter.toJson(labels))
                // Stored as epoch milliseconds; metricsFor turns them back into a Date.
                put("timestamp", timestamp.time)
            })
        }
        changes.onNext(Unit)
    }

    /** The contexts that hold metrics still to publish. */
    fun unpublishedMetric(): Flowable<List<MetricContextEntity>> = changes.map {
        // Contexts without metric rows are left out, and ORDER BY id gives them in the order they
        // were first made.
        readableDatabase.rawQuery(
            "SELECT id, user_id, total_events, total_segments FROM metric_context " +
                "WHERE id IN (SELECT context_id FROM metric) ORDER BY id",
            null,
        ).mapRows { MetricContextEntity(it.getLong(0), it.getString(1), it.getInt(2), it.getInt(3)) }
    }.toFlowable(BackpressureStrategy.LATEST)

    /**
     * Read once per subscription; unlike unpublishedMetric, it does not emit again after a change.
     */
    fun metricsFor(contextId: Long): Flowable<List<MetricEntity>> = Flowable.fromCallable {
        readableDatabase.query(
            "metric", arrayOf("id", "name", "value", "labels", "timestamp"), "context_id = ?", arrayOf(contextId.toString()),
            null, null, "id",
        ).mapRows {
            MetricEntity(it.getLong(0), it.getString(1), it.getDouble(2), labelsAdapter.fromJson(it.getString(3)).orEmpty(), Date(it.getLong(4)))
        }
    }

    fun deleteMetrics(context: MetricContextEntity, metrics: List<MetricEntity>) {
        writableDatabase.run {
            // Each delete also matches the context id, so a metric listed under another context
            // stays.
            metrics.forEach { delete("metric", "id = ? AND context_id = ?", arrayOf(it.id.toString(), context.id.toString())) }
            // Runs after the metric deletes, so only contexts with no rows left are dropped; a
            // context that gained rows since it was read stays.
            delete("metric_context", "id NOT IN (SELECT context_id FROM metric)", null)
        }
        changes.onNext(Unit)
    }
}

/*
 * Keeps the SDK's events in one SQLite table, with segments and properties stored as JSON text.
 * Every write pushes a signal into a BehaviorSubject, and the counting and unprocessed-event
 * streams run their query again on each signal. Rows with no user_id wait for processing:
 * getUnprocessedEvents takes them out, and processed copies come back through insertEvents with a
 * user. Unpublished rows are read for upload, and their status and time are then set by id.
 */
package com.welredor.android.event.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.squareup.moshi.Moshi
import com.welredor.android.common.db.mapRows
import com.welredor.android.common.moshi.propertiesAdapter
import com.squareup.moshi.Types
import com.welredor.android.event.db.model.EventEntity
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject
import java.util.Date

/** The stored events in SQLite; [countUnpublishedEvents] emits again after each change. */
class EventDao(context: Context, moshi: Moshi) : SQLiteOpenHelper(context, "segments_events.db", null, 1) {
    private val propertiesAdapter = moshi.propertiesAdapter()
    private val segmentsAdapter = moshi.adapter<List<String>>(Types.newParameterizedType(List::class.java, String::class.java))
    /**
     * The subject starts with a value, so each new subscriber queries at once; later queries run
     * on the thread that made the write.
     */
    private val changes = BehaviorSubject.createDefault(Unit)

    override fun onCreate(db: SQLiteDatabase) {
        // A null user_id marks an event that still waits for processing, so that column alone has
        // no NOT NULL.
        db.execSQL(
            "CREATE TABLE event (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, name TEXT NOT NULL, " +
                "time INTEGER NOT NULL, session_id TEXT, view_id TEXT, segments TEXT NOT NULL, " +
                "properties TEXT NOT NULL, status TEXT NOT NULL)",
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit

    /** Stores the events; gives their row ids. */
    fun insertEvents(events: List<EventEntity>): List<Long> {
        // All inserts commit together: if one throws, endTransaction runs without success and
        // rolls the whole batch back. A row that SQLite rejects without throwing shows up as -1 in
        // the returned ids.
        val ids = writableDatabase.run {
            beginTransaction()
            try {
                events.map { event ->
                    insert("event", null, ContentValues().apply {
                        put("user_id", event.userId)
                        put("name", event.name)
                        put("time", event.time.time)
                        put("session_id", event.sessionId)
                        put("view_id", event.viewId)
                        put("segments", segmentsAdapter.toJson(event.segments))
                        put("properties", propertiesAdapter.toJson(event.properties))
                        put("status", event.status)
                    })
                }.also { setTransactionSuccessful() }
            } finally {
                endTransaction()
            }
        }
        // The signal comes after the commit, so the queries it triggers already see the new rows.
        changes.onNext(Unit)
        return ids
    }

    /** Stores the events and keeps the newest [limit] of all. */
    fun insertEvents(limit: Int, vararg events: EventEntity): List<Long> =
        insertEvents(events.toList()).also {
            // Keeps the rows with the highest ids, the latest inserts: with limit 1000 and 1003
            // rows, the 3 lowest ids go. This runs after the insert transaction, not inside it.
            writableDatabase.delete("event", "id NOT IN (SELECT id FROM event ORDER BY id DESC LIMIT ?)", arrayOf(limit.toString()))
            changes.onNext(Unit)
        }

    /**
     * LATEST means a slow consumer skips intermediate counts and gets the newest one.
     */
    fun countEvents(): Flowable<Int> =
        changes.map { DatabaseUtils.queryNumEntries(readableDatabase, "event").toInt() }.toFlowable(BackpressureStrategy.LATEST)

    fun countUnpublishedEvents(): Flowable<Int> =
        changes.map { DatabaseUtils.queryNumEntries(readableDatabase, "event", "status = ?", arrayOf(UNPUBLISHED)).toInt() }
            .toFlowable(BackpressureStrategy.LATEST)

    /**
     * The query runs at subscription, on the subscriber's thread, and never again for that
     * subscriber.
     */
    fun getUnsentEvents(): Single<List<EventEntity>> = Single.fromCallable { query("status = ?", arrayOf(UNPUBLISHED)) }

    /**
     * Time is overwritten along with the status, so the row then carries the time that the caller
     * passes.
     */
    fun updateStatus(id: Long, eventTime: Date, status: String) {
        val values = ContentValues().apply {
            put("time", eventTime.time)
            put("status", status)
        }
        // An id that matches no row changes nothing but still signals.
        writableDatabase.update("event", values, "id = ?", arrayOf(id.toString()))
        changes.onNext(Unit)
    }

    /** Whether events wait for the query engine: those stored with no user, which processing gives one. */
    fun observeHasUnprocessed(): Observable<Boolean> =
        changes.map { DatabaseUtils.queryNumEntries(readableDatabase, "event", "user_id IS NULL") > 0 }

    /** Takes the events that wait for the query engine out; they come back processed, with their user. */
    fun getUnprocessedEvents(): Single<List<EventEntity>> = Single.fromCallable {
        // Matching rows are deleted right after they are read, so a second call does not return
        // them again.
        query("user_id IS NULL", null).also { events -> deleteEvents(events.map { it.id }) }
    }

    /** The user's stored events: each one that went through the query engine. */
    fun processedEvents(userId: String): Single<List<EventEntity>> = Single.fromCallable { query("user_id = ?", arrayOf(userId)) }

    fun deleteEvents(ids: List<Long>) {
        // One delete per id, then a single signal after all of them.
        ids.forEach { writableDatabase.delete("event", "id = ?", arrayOf(it.toString())) }
        changes.onNext(Unit)
    }

    /**
     * Ordered by id, which is the insertion order.
     */
    private fun query(selection: String?, args: Array<String>?): List<EventEntity> =
        readableDatabase.query("event", COLUMNS, selection, args, null, null, "id").mapRows { it.toEntity() }

    /**
     * The indices follow the order of COLUMNS, so changing one means changing the other. A JSON
     * column that parses to null becomes an empty list or map.
     */
    private fun Cursor.toEntity() = EventEntity(
        id = getLong(0),
        userId = getString(1),
        name = getString(2),
        time = Date(getLong(3)),
        sessionId = getString(4),
        viewId = getString(5),
        segments = segmentsAdapter.fromJson(getString(6)).orEmpty(),
        properties = propertiesAdapter.fromJson(getString(7)).orEmpty(),
        status = getString(8),
    )

    private companion object {
        const val UNPUBLISHED = "UNPUBLISHED"
        val COLUMNS = arrayOf("id", "user_id", "name", "time", "session_id", "view_id", "segments", "properties", "status")
    }
}

/*
 * Keeps third-party usage records in one SQLite table, one row each, with the date as epoch
 * milliseconds, the user id, and the nested usage map as JSON through a Moshi adapter. insert
 * writes a row and then trims the table to the newest rows by id. getUsages reads every row back
 * in id order each time its Flowable is subscribed, decoding the JSON again and carrying each
 * row's id. deleteUsage finds its row by that id alone, so only a usage read back from the table
 * can be removed one by one; deleteAll empties the table.
 */
package com.welredor.android.thirdparty.db

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.welredor.android.common.db.mapRows
import com.welredor.android.thirdparty.db.model.ThirdPartyUsage
import io.reactivex.Flowable
import java.util.Date

/** The third-party data usages not yet reported, in SQLite. */
class ThirdPartyUsageDao(context: Context, moshi: Moshi) : SQLiteOpenHelper(context, "segments_tpd_usage.db", null, 1) {
    /**
     * The nested type is built with Types so Moshi knows the value types of both maps and of the
     * inner list when it reads JSON back.
     */
    private val usageAdapter = moshi.adapter<Map<String, Map<String, List<String>>>>(
        Types.newParameterizedType(
            Map::class.java, String::class.java,
            Types.newParameterizedType(Map::class.java, String::class.java, Types.newParameterizedType(List::class.java, String::class.java)),
        ),
    )

    override fun onCreate(db: SQLiteDatabase) {
        // AUTOINCREMENT ids always rise and are never reused, so id order is insertion order,
        // which both the trim in insert and the oldest-first read depend on.
        db.execSQL("CREATE TABLE usage (id INTEGER PRIMARY KEY AUTOINCREMENT, date INTEGER NOT NULL, user_id TEXT NOT NULL, usage TEXT NOT NULL)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit

    /** Stores the usage and drops the oldest ones beyond [cap]; gives the new row's id. */
    fun insert(cap: Int, usage: ThirdPartyUsage): Long = writableDatabase.run {
        val id = insert("usage", null, ContentValues().apply {
            put("date", usage.date.time)
            put("user_id", usage.userId)
            put("usage", usageAdapter.toJson(usage.usage))
        })
        // The subquery keeps the cap highest ids: with cap 3 and ids 1 to 5 present, ids 1 and 2
        // go; with cap 0 the subquery is empty and every row, the new one too, is deleted.
        delete("usage", "id NOT IN (SELECT id FROM usage ORDER BY id DESC LIMIT ?)", arrayOf(cap.toString()))
        // This is SQLite's id for the new row, or -1 if the insert failed; the trim above runs
        // either way.
        id
    }

    /** The usages stored when it is subscribed, oldest first. */
    fun getUsages(): Flowable<List<ThirdPartyUsage>> = Flowable.fromCallable {
        // The projection's order sets the indexes read below: 0 id, 1 date, 2 user_id, 3 usage;
        // ordering by id gives oldest first.
        readableDatabase.query("usage", arrayOf("id", "date", "user_id", "usage"), null, null, null, null, "id").mapRows {
            // JSON that decodes to null becomes an empty map; the row id is kept so deleteUsage
            // can find this row later.
            ThirdPartyUsage(Date(it.getLong(1)), it.getString(2), usageAdapter.fromJson(it.getString(3)).orEmpty(), it.getLong(0))
        }
    }

    fun deleteUsage(usage: ThirdPartyUsage) {
        // A usage never read from the table has the default id 0, which AUTOINCREMENT never gives
        // a row, so it deletes nothing.
        writableDatabase.delete("usage", "id = ?", arrayOf(usage.id.toString()))
    }

    fun deleteAll() {
        writableDatabase.delete("usage", null, null)
    }
}

/*
 * Keeps aliases in one SQLite table keyed by tag and turns each write into a re-read for
 * subscribers: insertAlias, updateAlias and deleteAlias each push a tick into changes after
 * writing, and aliases() maps every tick to a full query of the table.
 */
package com.welredor.android.identify.db

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.squareup.moshi.Moshi
import com.welredor.android.common.db.mapRows
import com.welredor.android.common.moshi.propertiesAdapter
import com.welredor.android.identify.db.model.AliasEntity
import com.welredor.android.identify.db.model.IdentityEntity
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.subjects.BehaviorSubject

/** The stored aliases, one per tag, in SQLite; [aliases] emits them again after each change. */
class AliasDao(context: Context, moshi: Moshi) : SQLiteOpenHelper(context, "segments_aliases.db", null, 1) {
    private val propertiesAdapter = moshi.propertiesAdapter()
    /**
     * Seeded with a value, so a new subscriber to aliases() gets the table at once instead of
     * waiting for a write.
     */
    private val changes = BehaviorSubject.createDefault(Unit)

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE alias (tag TEXT PRIMARY KEY NOT NULL, identity TEXT NOT NULL, " +
                "properties TEXT NOT NULL, status TEXT NOT NULL, has_properties INTEGER NOT NULL)",
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit

    fun aliases(): Flowable<List<AliasEntity>> =
        changes.map { query() }.toFlowable(BackpressureStrategy.LATEST)

    /** Stores the alias, replacing the one under its tag; gives the row ids. */
    fun insertAlias(identity: IdentityEntity): List<Long> {
        val values = ContentValues().apply {
            put("tag", identity.tag)
            put("identity", identity.identity)
            put("properties", propertiesAdapter.toJson(identity.properties))
            put("status", identity.status)
            put("has_properties", if (identity.hasProperties) 1 else 0)
        }
        // CONFLICT_REPLACE makes an insert under an existing tag replace that row; the one row id
        // comes back in a list, and is -1 if the insert failed.
        return listOf(writableDatabase.insertWithOnConflict("alias", null, values, SQLiteDatabase.CONFLICT_REPLACE))
            .also { changes.onNext(Unit) }
    }

    fun updateAlias(tag: String, properties: Map<String, Any?>): Int {
        val values = ContentValues().apply {
            put("properties", propertiesAdapter.toJson(properties))
            put("has_properties", if (properties.isNotEmpty()) 1 else 0)
        }
        // Ticks even when no row has the tag and the count is 0.
        return writableDatabase.update("alias", values, "tag = ?", arrayOf(tag)).also { changes.onNext(Unit) }
    }

    fun deleteAlias(tag: String): Int =
        writableDatabase.delete("alias", "tag = ?", arrayOf(tag)).also { changes.onNext(Unit) }

    /**
     * Ordered by rowid, which is the order rows were written; properties JSON that parses to null
     * gives an empty map, and has_properties is not read back.
     */
    private fun query(): List<AliasEntity> =
        readableDatabase.query("alias", arrayOf("tag", "identity", "properties", "status"), null, null, null, null, "rowid")
            .mapRows { AliasEntity(it.getString(0), it.getString(1), propertiesAdapter.fromJson(it.getString(2)).orEmpty(), it.getString(3)) }
}

package com.welredor.android.common.db

import android.database.Cursor

/** Each row of the cursor made into a value, in order; the cursor is closed after. */
internal fun <T> Cursor.mapRows(map: (Cursor) -> T): List<T> =
    use { generateSequence { if (moveToNext()) this else null }.map(map).toList() }

package com.veltavo.tve.ui.components.mapper

import android.database.MatrixCursor
import com.veltavo.luna.data.models.MovieSearchResult
import com.veltavo.luna.data.models.ShowSearchResult

/**
 * Adds search results to a global search cursor, in the provider's column order: _id, title,
 * description, card image, production year, duration, intent data (the result's deep link).
 */
object SearchResultCursorMapper {
    fun movieResultsMapper(): (MatrixCursor, List<MovieSearchResult>) -> MatrixCursor = { cursor, movies ->
        movies.forEach {
            cursor.addRow(arrayOf(it.id, it.title, it.description, it.imageUrl, it.productionYear, it.durationMillis, it.route))
        }
        cursor
    }

    fun showResultsMapper(): (MatrixCursor, List<ShowSearchResult>) -> MatrixCursor = { cursor, shows ->
        shows.forEach {
            cursor.addRow(arrayOf(it.id, it.title, it.description, it.imageUrl, null, null, it.route))
        }
        cursor
    }
}

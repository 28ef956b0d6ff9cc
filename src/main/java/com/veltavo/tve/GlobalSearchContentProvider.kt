package com.veltavo.tve

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import com.veltavo.luna.data.models.MovieSearchResult
import com.veltavo.luna.data.models.ShowSearchResult
import com.veltavo.tve.config.AppConfig
import com.veltavo.tve.config.DeviceInfo
import com.veltavo.tve.domain.usecases.MovieSearchUseCase
import com.veltavo.tve.domain.usecases.ShowSearchUseCase
import com.veltavo.tve.ui.components.mapper.SearchResultCursorMapper
import io.reactivex.schedulers.Schedulers
import org.koin.android.ext.android.inject

/**
 * Supplies movie and show search results to the system's global search
 */
class GlobalSearchContentProvider : ContentProvider() {

    /**
     * Resolved lazily through Koin on first access, so the container must be running before the
     * first query arrives.
     */
    private val searchService: SearchService by inject()

    private val showSearchUseCase: ShowSearchUseCase by inject()

    private val movieSearchUseCase: MovieSearchUseCase by inject()

    /**
     * Returns true without touching the injected fields; because inject() is lazy, no dependency
     * is resolved until query runs.
     */
    override fun onCreate() = true

    override fun getType(uri: Uri): String? = null

    /**
     * Writes are not supported: insert returns null and update and delete report -1, so only query
     * yields data.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int = -1

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int = -1

    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor {
        // Both mappers append rows to this one cursor, so movie rows always come before show rows
        // in the result.
        val matrixCursor = MatrixCursor(cursorColumns)
        // The search text is the URI's last path segment; when the URI has none, an empty string
        // is searched rather than failing.
        val searchQuery: String = uri.lastPathSegment.orEmpty()
        // Configure the search service for this platform before running the searches. A failure
        // is left to the searches, which then come back empty.
        searchService.configure("go", AppConfig.searchBaseUrl, "trav", PLATFORM_NAME, API_KEY).blockingGet()
        SearchResultCursorMapper.movieResultsMapper()(matrixCursor, searchMovies(searchQuery))
        // The cursor returned by the show mapper is the one handed back to the caller.
        return SearchResultCursorMapper.showResultsMapper()(matrixCursor, searchShows(searchQuery))
    }

    /**
     * Runs the use case on the IO scheduler but blocks the calling thread until the first list
     * arrives; any error becomes an empty list.
     */
    private fun searchMovies(searchQuery: String): List<MovieSearchResult> = movieSearchUseCase(searchQuery)
        .subscribeOn(Schedulers.io())
        .onErrorReturn(EmptyMovieResultsOnError)
        .blockingFirst()

    private fun searchShows(searchQuery: String): List<ShowSearchResult> = showSearchUseCase(searchQuery)
        .subscribeOn(Schedulers.io())
        .onErrorReturn(EmptyShowResultsOnError)
        .blockingFirst()

    /**
     * A function that returns an empty list of MovieSearchResults
     * in the event of an error
     */
    object EmptyMovieResultsOnError : (Throwable) -> List<MovieSearchResult> {
        // The throwable is ignored, so the cause of a failed search is not reported.
        override fun invoke(p1: Throwable): List<MovieSearchResult> = emptyList()
    }

    /**
     * A function that returns an empty list of ShowSearchResults
     * in the event of an error
     */
    object EmptyShowResultsOnError : (Throwable) -> List<ShowSearchResult> {
        override fun invoke(p1: Throwable): List<ShowSearchResult> = emptyList()
    }

    /**
     * Column order fixes each row's layout in the cursor.
     */
    private val cursorColumns: Array<String> = arrayOf(
        "_id",
        "suggest_text_1",
        "suggest_text_2",
        "suggest_result_card_image",
        "suggest_production_year",
        "suggest_duration",
        "suggest_intent_data"
    )

    private companion object {
        private const val API_KEY = "YOUR_API_KEY"
        // Chosen once, when the companion object is first initialized, from the device type.
        private val PLATFORM_NAME = if (DeviceInfo.isFireTv()) "artemis-firetv" else "artemis-androidtv"
    }
}

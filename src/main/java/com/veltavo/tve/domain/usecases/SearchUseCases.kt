/*
 * Searches movies and shows through the search service; each call returns an Observable that
 * fetches the JSON and decodes it into a result list.
 */
package com.veltavo.tve.domain.usecases

import android.net.Uri
import com.veltavo.luna.LunaClient
import com.veltavo.luna.data.models.MovieSearchResult
import com.veltavo.luna.data.models.ShowSearchResult
import com.veltavo.tve.SearchService
import io.reactivex.Observable
import kotlinx.serialization.builtins.ListSerializer

/** The movies whose titles match a search. */
class MovieSearchUseCase(private val searchService: SearchService) {
    /**
     * fromCallable defers the blocking request until subscription and delivers any network or
     * decoding failure as onError.
     */
    operator fun invoke(query: String): Observable<List<MovieSearchResult>> = Observable.fromCallable {
        // Uri.encode escapes the query, so a&b is sent as a%26b rather than adding a parameter.
        LunaClient.json.decodeFromString(
            ListSerializer(MovieSearchResult.serializer()),
            searchService.get("search/movies?q=${Uri.encode(query)}"),
        )
    }
}

/** The shows whose titles match a search. */
class ShowSearchUseCase(private val searchService: SearchService) {
    operator fun invoke(query: String): Observable<List<ShowSearchResult>> = Observable.fromCallable {
        LunaClient.json.decodeFromString(
            ListSerializer(ShowSearchResult.serializer()),
            searchService.get("search/shows?q=${Uri.encode(query)}"),
        )
    }
}

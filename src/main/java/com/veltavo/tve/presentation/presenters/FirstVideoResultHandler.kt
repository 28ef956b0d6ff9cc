/*
 * Handles the list returned by a video search and tells the callback which item to use, always
 * with a Normal result.
 */
package com.veltavo.tve.presentation.presenters

import com.veltavo.luna.data.models.ShowSearchResult

class FirstVideoResultHandler(
    private val callback: (item: Any, result: CardClickResult) -> Unit,
    private val item: Any
) : (List<@JvmSuppressWildcards ShowSearchResult>?) -> Unit {

    fun onVideosLoaded(videos: List<ShowSearchResult>?) {
        // For a null or empty list, the callback gets the original item; otherwise it gets the
        // first search result in its place.
        if (!videos.isNullOrEmpty()) {
            callback(videos.first(), CardClickResult.Normal)
        } else {
            callback(item, CardClickResult.Normal)
        }
    }

    override fun invoke(videos: List<@JvmSuppressWildcards ShowSearchResult>?) {
        onVideosLoaded(videos)
    }
}

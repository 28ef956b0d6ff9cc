/*
 * Declares one operation taking an initial pair of a string and an integer list, plus a list-state
 * source, and returning a Completable.
 */
package com.welredor.android.thirdparty

import com.welredor.android.engine.ListStateSource
import io.reactivex.Completable

internal interface ThirdPartySegmentsSynchronizer {

    /**
     * Syncs the [initialQuerySegments] with the [querySegmentsProvider].
     */
    fun syncQuerySegments(
        initialQuerySegments: Pair<String, List<Int>>,
        querySegmentsProvider: ListStateSource
    ): Completable
}

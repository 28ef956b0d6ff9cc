/*
 * Fetches third-party data for the given aliases and tags each result as coming from the API or
 * the cache.
 */
package com.welredor.android.thirdparty

import io.reactivex.Observable

internal interface ThirdPartyDataProvider {
    fun fetchThirdPartyData(
        aliases: Map<String, String>
    ): Observable<Pair<Map<String, List<String>>, DataSource>>

    enum class DataSource {
        API,
        CACHE
    }
}

/*
 * Fetches Watson information through WatsonApi, using the given URL as base and the watson flag
 * set to true.
 */
package com.welredor.android.event

import com.welredor.android.event.api.WatsonApi
import com.welredor.android.event.api.model.WatsonInformation
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

internal class WatsonInformationFetcherImpl (
        private val api: WatsonApi
): WatsonInformationFetcher {

    /**
     * subscribeOn runs the request on the io scheduler, so subscribing from the main thread starts
     * it off that thread.
     */
    override fun fetchWatsonInformation(url: String): Single<WatsonInformation> {
        return api.getWatsonInformation(
                baseUrl = url,
                watson = true
        ).subscribeOn(Schedulers.io())
    }
}

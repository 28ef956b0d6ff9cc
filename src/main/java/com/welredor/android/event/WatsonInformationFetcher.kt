/*
 * Contract for loading Watson information from a caller-supplied base URL.
 */
package com.welredor.android.event

import com.welredor.android.event.api.model.WatsonInformation
import io.reactivex.Single

internal interface WatsonInformationFetcher {

    fun fetchWatsonInformation(url: String): Single<WatsonInformation>
}

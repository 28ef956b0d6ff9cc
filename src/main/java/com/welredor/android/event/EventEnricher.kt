/*
 * Asynchronously turns event properties and optional client info into a single map of keys to
 * values.
 */
package com.welredor.android.event

import com.welredor.android.EventProperties
import com.welredor.android.event.api.model.ClientInfo

import io.reactivex.Single

interface EventEnricher {
    fun enrich(
        properties: EventProperties,
        context: ClientInfo?
    ): Single<Map<String, Any?>>
}

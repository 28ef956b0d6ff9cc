/*
 * Exposes an RxJava stream pairing a string with a map of event-sync query states.
 */
package com.welredor.android.engine

import com.welredor.android.engine.model.QueryState
import io.reactivex.Observable

internal interface EventStateSource {

    val eventStateStream: Observable<Pair<String, Map<String, QueryState.EventSyncQueryState>>>
}

/*
 * Exposes an RxJava stream pairing a string with a map of state-sync query states.
 */
package com.welredor.android.engine

import com.welredor.android.engine.model.QueryState
import io.reactivex.Observable

internal interface StateSyncSource {

    val stateSyncStream: Observable<Pair<String, Map<String, QueryState.StateSyncQueryState>>>

}

/*
 * Exposes an RxJava stream pairing a string with a map of query states.
 */
package com.welredor.android.engine

import com.welredor.android.engine.model.QueryState
import io.reactivex.Observable

internal interface QueryStateSource {

    val stateStream: Observable<Pair<String, Map<String, QueryState>>>
}

package com.welredor.android.engine

import com.welredor.android.engine.model.QueryState
import io.reactivex.Completable
import io.reactivex.Observable

/** Keeps the query engine in step with the user's data while [run] runs. */
internal interface SyncTask {
    fun run(): Completable

    fun queryStates(): Observable<Pair<String, Map<String, QueryState>>>
}

package com.welredor.android.lookalike

import com.welredor.android.common.FetchTimeRepository
import com.welredor.android.engine.model.LookalikeData
import io.reactivex.Observable

/** The user's lookalike audiences as stored; none until some are. */
internal class LookalikeProvider(private val repository: FetchTimeRepository<LookalikeData>) {
    fun lookalikeData(): Observable<LookalikeData> = Observable.fromCallable { repository.get() ?: emptyMap() }
}

package com.welredor.android.state

import com.welredor.android.common.FetchTimeRepository
import com.welredor.android.engine.EngineLifecycle
import com.welredor.android.engine.SessionEngine
import com.welredor.android.engine.StateSyncSource
import io.reactivex.Completable

/** Keeps each user's external state, the one the engine starts from next time, in step with the engine. */
internal class StateSynchroniser(private val externalStateRepository: FetchTimeRepository<Pair<String, String>>) {
    fun synchronise(source: StateSyncSource, lifecycle: EngineLifecycle, engine: SessionEngine): Completable =
        source.stateSyncStream
            .observeOn(lifecycle.prepare())
            .doOnNext { (userId, _) -> externalStateRepository.store(userId to engine.getStateSnapshot().second) }
            .ignoreElements()
}

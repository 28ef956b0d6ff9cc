package com.welredor.android.state

import com.welredor.android.common.FetchTimeRepository
import com.welredor.android.engine.model.QueryState
import com.welredor.android.event.SessionIdProvider
import com.welredor.android.logging.Logger
import io.reactivex.Completable

/**
 * The older, event-synchronised query states. Only the current user's are migrated, so those
 * kept for another user are dropped when a session of a different user starts.
 */
internal class LegacyStateSynchroniser(
    private val repository: FetchTimeRepository<Pair<String, Map<String, QueryState.EventSyncQueryState>>>,
    private val sessionIdProvider: SessionIdProvider,
    private val logger: Logger,
) {
    fun synchronise(): Completable =
        sessionIdProvider.sessionIdObservable()
            .doOnNext { session -> if (repository.get()?.let { it.first != session.userId } == true) repository.store(null) }
            .ignoreElements()

    fun migrate(userId: String, externalState: String) = logger.d { "Migrated the legacy query states of $userId: $externalState" }
}

/*
 * Keeps one user id and date pair in a single repository, so a time is only returned for the user
 * who stored last.
 */
package com.welredor.android.event

import arrow.core.toOption
import com.welredor.android.common.FetchTimeRepository
import java.util.Date

internal class FetchedEventTimeStoreImpl(
    private val latestFetchedEventTimeRepository: FetchTimeRepository<Pair<String, Date>>
) : FetchedEventTimeStore {

    /**
     * Gives null when nothing is stored or when the stored pair belongs to another user.
     */
    override fun getLatestFetchedEventTime(userId: String): Date? = latestFetchedEventTimeRepository.get()
        .toOption()
        .filter { it.first == userId }
        .map { it.second }
        .orNull()

    /**
     * A null date passes null to the repository instead of a pair.
     */
    override fun storeLatestFetchedEventTime(userId: String, dateTime: Date?) =
        latestFetchedEventTimeRepository.store(dateTime?.let { userId to it })
}

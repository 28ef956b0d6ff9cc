/*
 * Contract for remembering, per user, the latest fetched event time.
 */
package com.welredor.android.event

import java.util.Date

internal interface FetchedEventTimeStore {

    fun getLatestFetchedEventTime(userId: String): Date?

    fun storeLatestFetchedEventTime(userId: String, dateTime: Date?)
}

/*
 * Contract for handing a list of events to a consumer.
 */
package com.welredor.android.engine

import com.welredor.android.engine.model.Event

internal interface EventSink {

    /**
     * Push events
     */
    fun pushEvents(events: List<Event>)
}

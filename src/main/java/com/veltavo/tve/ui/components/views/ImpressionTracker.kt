package com.veltavo.tve.ui.components.views

import com.veltavo.tve.eventtracker.EventTracker
import com.veltavo.tve.eventtracker.impression.model.ImpressionEvent
import com.veltavo.tve.ui.components.models.CarouselItemModel

/** Reports the items that cards show to the analytics trackers. */
class ImpressionTracker(private val eventTracker: EventTracker) {
    fun trackItemImpression(item: CarouselItemModel, position: Int) {
        eventTracker.trackEvent(ImpressionEvent(item.id, item.title, position))
    }
}

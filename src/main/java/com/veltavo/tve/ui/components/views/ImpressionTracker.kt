package com.veltavo.tve.ui.components.views

import com.veltavo.tve.eventtracker.EventTracker
import com.veltavo.tve.eventtracker.impression.model.ImpressionEvent
import com.veltavo.tve.ui.components.models.CarouselItemModel
import com.veltavo.tve.ui.components.models.HeroTertiaryModel

/** Reports the items that cards show to the analytics trackers. */
class ImpressionTracker(private val eventTracker: EventTracker) {
    fun trackItemImpression(item: CarouselItemModel, position: Int) {
        eventTracker.trackEvent(ImpressionEvent(item.id, item.title, position))
    }

    /** A network hub's hero, which has no id of its own, shown at the top of its page. */
    fun setImpressionData(model: HeroTertiaryModel) {
        eventTracker.trackEvent(ImpressionEvent(null, model.title, 0))
    }
}

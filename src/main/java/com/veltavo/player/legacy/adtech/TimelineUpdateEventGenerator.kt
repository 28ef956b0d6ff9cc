package com.veltavo.player.legacy.adtech

import com.veltavo.player.common.events.TimelineUpdatedEvent
import com.veltavo.player.common.models.timeline.Timeline
import com.veltavo.player.events.EventPublisher

/**
 * Publishes the stream's timeline when it changes. An update that spans the same playback and DVR
 * window as the last one is not published again, until a reset for the next stream.
 */
class TimelineUpdateEventGenerator(private val eventPublisher: EventPublisher) {
    enum class UpdateReason { MANIFEST_UPDATE }

    private var lastTimeline: Timeline? = null

    fun publishTimelineUpdate(timeline: Timeline, reason: UpdateReason) {
        val last = lastTimeline
        if (last != null && last.playbackStart == timeline.playbackStart && last.playbackEnd == timeline.playbackEnd &&
            last.dvrWindowStart == timeline.dvrWindowStart && last.dvrEnabled == timeline.dvrEnabled
        ) return
        lastTimeline = timeline
        eventPublisher.publish(TimelineUpdatedEvent(timeline))
    }

    fun reset() {
        lastTimeline = null
    }
}

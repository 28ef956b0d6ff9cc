package com.veltavo.adtech.pauseads.domain.interactor

import kotlinx.coroutines.flow.SharedFlow

internal interface PlayerEventsSource {
    fun playerStates(): SharedFlow<PlayerState>
    fun visibilityFlow(): SharedFlow<Boolean>
    fun progressFlow(): SharedFlow<PlaybackProgress>
    /**
     * Any emission counts as a scrub. The coordinator ignores the event's content.
     */
    fun scrubEvents(): SharedFlow<InteractionEvent>
}

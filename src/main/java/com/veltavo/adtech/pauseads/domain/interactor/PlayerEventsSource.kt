package com.veltavo.adtech.pauseads.domain.interactor

import kotlinx.coroutines.flow.a0

internal interface PlayerEventsSource {
    fun playerStates(): a0<PlayerState>
    fun visibilityFlow(): a0<Boolean>
    fun progressFlow(): a0<PlaybackProgress>
    /**
     * Any emission counts as a scrub. The coordinator ignores the event's content.
     */
    fun scrubEvents(): a0<InteractionEvent>
}

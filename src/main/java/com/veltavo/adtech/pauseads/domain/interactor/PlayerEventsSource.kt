/*
 * Exposes player states, visibility, pause-ad progress and interaction events as shared flows that
 * pause-ad logic collects.
 */
package com.veltavo.adtech.pauseads.domain.interactor

import kotlinx.coroutines.flow.SharedFlow

interface PlayerEventsSource {
    fun playerStates(): SharedFlow<PlayerState>
    fun visibilityFlow(): SharedFlow<Boolean>
    fun progressFlow(): SharedFlow<PauseAdState>
    fun scrubEvents(): SharedFlow<InteractionEvent>
}

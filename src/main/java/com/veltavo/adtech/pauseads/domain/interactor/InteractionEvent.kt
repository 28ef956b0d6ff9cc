/*
 * Closed set of two user inputs: a key press and a touch release.
 */
package com.veltavo.adtech.pauseads.domain.interactor

sealed class InteractionEvent {
    data object KeyPress : InteractionEvent()

    data object TouchUp : InteractionEvent()
}

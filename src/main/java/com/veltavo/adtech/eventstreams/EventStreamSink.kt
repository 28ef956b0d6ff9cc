package com.veltavo.adtech.eventstreams

import com.ralranex.adtech.ad.ui.eventstreams.AdUiEvent
import com.veltavo.adtech.sdk.brightline.eventstreams.BrightLineConversionEvent
import com.veltavo.adtech.sdk.brightline.eventstreams.BrightLineErrorEvent

/** Where the ad SDK's parts send the events that the app listens to; the app hands it in. */
interface EventStreamSink {
    fun send(event: AdUiEvent)
    fun sendConversionEvent(event: BrightLineConversionEvent)
    fun sendErrorEvent(event: BrightLineErrorEvent)
}

/** The factory's name for the app's event sink. */
typealias AdTechEventStreamsCallbacks = EventStreamSink

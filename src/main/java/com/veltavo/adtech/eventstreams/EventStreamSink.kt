package com.veltavo.adtech.eventstreams

/** Where the ad SDK's parts send the events that the app listens to; the app hands it in. */
interface EventStreamSink

/** The factory's name for the app's event sink. */
typealias AdTechEventStreamsCallbacks = EventStreamSink

package com.veltavo.adtech.core.models

/** Whether a stream is on demand or live. */
enum class StreamType { VOD, LIVE }

package com.veltavo.adtech.sdk.brightline.eventstreams

/** The viewer acted on the BrightLine ad of this ad session. */
data class BrightLineConversionEvent(val adSessionId: String, val conversion: String)

/** The BrightLine ad failed, or loaded slowly. */
data class BrightLineErrorEvent(val message: String)

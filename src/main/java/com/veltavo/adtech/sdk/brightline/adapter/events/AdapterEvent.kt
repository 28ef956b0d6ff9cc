package com.veltavo.adtech.sdk.brightline.adapter.events

/** What the BrightLine SDK reports of the ad it renders. */
sealed class AdapterEvent {
    data object AdapterLoadedEvent : AdapterEvent()
    data object AdapterShownEvent : AdapterEvent()
    data object AdapterHiddenEvent : AdapterEvent()
    data object AdapterEndedEvent : AdapterEvent()

    data class ErrorEvent(private val message: String, private val errorType: AdapterErrorType?) : AdapterEvent() {
        fun message() = message
        fun errorType() = errorType
    }

    /** The viewer acted on the ad. */
    data class ConversionEvent(private val conversion: String) : AdapterEvent() {
        fun conversion() = conversion
    }
}

enum class AdapterErrorType {
    BRIGHTLINE_SDK_LOAD_ERROR,
    BRIGHTLINE_MANIFEST_UNAVAILABLE_ERROR,
    BRIGHTLINE_AD_UNAVAILABLE_ERROR,
    BRIGHTLINE_WEBVIEW_ERROR,
}

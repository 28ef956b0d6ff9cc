package com.veltavo.tve.config

/** Settings of this build of the app. */
object AppConfig {
    /** The store this build is published in. */
    const val storeName = "googlePlay"

    /** Whether toasts show their text at once, without the fade-in delay; this build fades. */
    fun isFastToastEnabled(): Boolean = false

    /**
     * The API server. The system property tve.api.baseUrl points the app at another one, as the
     * start command and the tests do with the local stand-in server.
     */
    val apiBaseUrl: String
        get() = System.getProperty("tve.api.baseUrl") ?: "https://us1-prod.api.example"

    /** The search API that the system's global search uses; tve.search.baseUrl points elsewhere. */
    val searchBaseUrl: String
        get() = System.getProperty("tve.search.baseUrl") ?: "https://api.example"

    /** The segments SDK's APIs; tve.segments.baseUrl points elsewhere, else they sit beside the API. */
    val segmentsBaseUrl: String
        get() = System.getProperty("tve.segments.baseUrl") ?: "${apiBaseUrl.trimEnd('/')}/segments/"
}

package com.veltavo.adtech.pir.sonic

import kotlinx.serialization.json.Json

/** The playback request's JSON, as the stream is resolved with it. */
object SonicRequestSerializer {
    fun serialize(request: SonicPlaybackRequestParameters): String = Json.encodeToString(SonicPlaybackRequestParameters.serializer(), request)
}

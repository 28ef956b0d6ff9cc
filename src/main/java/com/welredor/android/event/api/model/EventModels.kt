package com.welredor.android.event.api.model

import arrow.core.Either
import java.util.Date

data class TrackEventBody(
    val userId: String,
    val eventName: String,
    val properties: Map<String, Any?>,
    val sdkClientEventTimestamp: Date,
    val sessionId: String,
    val viewId: String?,
    val segments: List<String>,
)

/** What the API made of one event: the status and time it keeps it under. */
data class TrackResultResponse(val status: String, val date: Date)

data class TrackEventError(val message: String)

/** One event's answer: its status code, and either the API's error or its result. */
data class TrackBatchEventResponse(
    val statusCode: Int,
    val status: String? = null,
    val date: Date? = null,
    val error: TrackEventError? = null,
) {
    val result: Either<TrackEventError, TrackResultResponse>
        get() = if (error == null && status != null && date != null) {
            Either.Right(TrackResultResponse(status, date))
        } else {
            Either.Left(error ?: TrackEventError("no result"))
        }
}

/** The client that sends events: its platform and the app's version. */
data class ClientInfo(val platform: String, val appVersion: String)

/** Where the device is, as its address tells, and its internet provider. */
data class GeoIspInformation(val country: String?, val region: String?, val city: String?, val isp: String?)

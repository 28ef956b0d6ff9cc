package com.veltavo.player.drm

import com.veltavo.player.common.models.HTTPErrorContext
import java.io.IOException

/** The user is not entitled to the content any more, so no licence is asked for. */
class NotEntitledException : IOException("Not entitled to the content")

/** The licence server refused the request with an HTTP error. */
open class DrmHttpException(message: String, val httpErrorContext: HTTPErrorContext) : IOException(message)

/** The licence server said that this device is revoked. */
class DeviceRevokedException(message: String, httpErrorContext: HTTPErrorContext) :
    DrmHttpException(message, httpErrorContext)

/** The licence request did not reach the server. */
class NetworkException(message: String?, cause: Throwable) : IOException(message, cause)

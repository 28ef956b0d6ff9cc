package com.veltavo.adtech.nielsen.dcr.logger

import com.veltavo.adtech.nielsen.dcr.domain.RegionalNielsenPayload
import timber.log.Timber

/** Logs what the Nielsen DCR module sends and what it is answered. */
internal class NielsenLogger {
    fun logPayload(payload: RegionalNielsenPayload) = Timber.tag(TAG).d("Payload: %s", payload)

    fun logEmmPing(url: String, statusCode: Int) = Timber.tag(TAG).d("EMM ping %s answered %d", url, statusCode)

    fun logStatusCode(statusCode: Int) = Timber.tag(TAG).d("Payload answered %d", statusCode)

    private companion object {
        const val TAG = "NielsenDCR"
    }
}

package com.veltavo.adtech.nielsen.dcr.repository

import com.veltavo.adtech.nielsen.dcr.domain.RegionalNielsenPayload

import kotlinx.serialization.json.Json

internal class PayloadSerializer {

    companion object JsonConfigurer {
        /**
         * One shared instance for all payloads; its output is URL-encoded before sending.
         */
        private val json = Json {
            e(false)
        }

        fun serialize(payload: RegionalNielsenPayload): String =
            json.encodeToString(RegionalNielsenPayload.serializer(), payload)
    }
}

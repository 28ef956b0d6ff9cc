package com.veltavo.adtech.nielsen.dcr.repository

import com.veltavo.adtech.nielsen.dcr.domain.RegionalNielsenPayload

import kotlinx.serialization.json.Json

internal class PayloadSerializer {

    companion object JsonConfigurer {
        /**
         * One shared instance for all payloads, which leaves out null fields; its output is URL-encoded before sending.
         */
        private val json = Json {
            explicitNulls = false
        }

        fun serialize(payload: RegionalNielsenPayload): String =
            json.encodeToString(RegionalNielsenPayload.serializer(), payload)
    }
}

/*
 * Collects Gemius request parameters under short keys, seeded with the application id, plus a
 * free-form extras map, and turns them into GemiusParams through build.
 */
package com.veltavo.adtech.gemius

import com.veltavo.adtech.common.ScreenDimensions

class GemiusParams private constructor(
    val gemiusParams: Map<String, Any>,
    val extras: Map<String, Any>,
) {

    open class Builder(applicationId: String) {

        /**
         * Each setter writes a fixed key, so repeating one overwrites the earlier value; no setter
         * touches "id".
         */
        private val params: MutableMap<String, Any> = mutableMapOf("id" to applicationId)
        val extras: MutableMap<String, Any> = mutableMapOf()

        fun build() = GemiusParams(params, extras)

        fun setEventType(value: GemiusEventType) {
            params["et"] = value.code
        }

        fun setSourceHeader(value: Int) {
            params["hsrc"] = value
        }

        fun markDataNotSupported() {
            params["lsdata"] = "-NOTSUP"
        }

        fun setExternalId(value: String) {
            params["exid"] = value
        }

        fun setScreenDimensions(screenDims: ScreenDimensions) {
            // Formats as width x height, for example 1920 and 1080 give "1920x1080".
            params["screen"] = "${screenDims.width}x${screenDims.height}"
        }

        fun setSlotLevel(value: Int) {
            params["l"] = value
        }

    }
}

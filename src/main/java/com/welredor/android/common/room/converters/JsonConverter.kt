package com.welredor.android.common.room.converters

import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

/** The JSON form that the SDK stores values in. */
object JsonConverter {
    private val mapAdapter = Moshi.Builder().build()
        .adapter<Map<String, Any?>>(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java))

    fun toJson(value: Map<String, Any?>): String = mapAdapter.toJson(value)
}

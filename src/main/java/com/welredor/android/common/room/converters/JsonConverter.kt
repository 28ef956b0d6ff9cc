package com.welredor.android.common.room.converters

import com.squareup.moshi.Moshi
import com.welredor.android.common.moshi.propertiesAdapter

/** The JSON form that the SDK stores values in. */
object JsonConverter {
    private val mapAdapter = Moshi.Builder().build().propertiesAdapter()

    fun toJson(value: Map<String, Any?>): String = mapAdapter.toJson(value)
}

package com.welredor.android.common.moshi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

/** The JSON form of a property map, such as an event's properties or a metric's labels. */
internal fun Moshi.propertiesAdapter(): JsonAdapter<Map<String, Any?>> =
    adapter(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java))

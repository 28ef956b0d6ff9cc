/*
 * Lets Moshi read and write Kotlin Pair values as two-element JSON arrays, converting each element
 * with the adapter Moshi has for its type argument; any other type gets null, so Moshi moves on to
 * its next factory.
 */
package com.welredor.android.common.moshi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/** The values that the SDK keeps in pairs, such as a user id with its states: the array [first, second]. */
object PairAdapterFactory : JsonAdapter.Factory {
    override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? {
        if (type !is ParameterizedType || Types.getRawType(type) != Pair::class.java) return null
        val (first, second) = type.actualTypeArguments.map { moshi.adapter<Any?>(it) }
        // nullSafe makes a JSON null read as a null pair, and a null pair write as JSON null.
        return object : JsonAdapter<Pair<Any?, Any?>>() {
            override fun fromJson(reader: JsonReader): Pair<Any?, Any?> {
                reader.beginArray()
                // endArray throws if elements remain, so [1, 2, 3] fails rather than losing the
                // third element.
                return (first.fromJson(reader) to second.fromJson(reader)).also { reader.endArray() }
            }

            override fun toJson(writer: JsonWriter, value: Pair<Any?, Any?>?) {
                writer.beginArray()
                first.toJson(writer, value?.first)
                second.toJson(writer, value?.second)
                writer.endArray()
            }
        }.nullSafe()
    }
}

/*
 * Carries extra format details (dynamic range, manifest MIME type, language and string properties)
 * as a media3 metadata entry that can be parcelled. writeToParcel and the creator must handle the
 * fields in the same order: range ordinal, MIME type, property bundle, language.
 */
package com.veltavo.player.exoplayer

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.media3.common.Metadata
import com.veltavo.player.common.models.DynamicRangeType

data class ExtendedFormatMetadata(
    val dynamicRangeType: DynamicRangeType = DynamicRangeType.UNKNOWN,
    val manifestMimeType: String? = null,
    val additionalProperties: Map<String, String>? = null,
    val manifestLanguage: String? = null
) : Metadata.Entry, Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeInt(dynamicRangeType.ordinal)
            writeString(manifestMimeType)
            // A null map is written as a null bundle, which the creator reads back as null.
            additionalProperties?.run {
                val bundle = Bundle()
                forEach { bundle.putString(it.key, it.value) }
                writeBundle(bundle)
            } ?: writeBundle(null)
            writeString(manifestLanguage)
        }
    }

    companion object {
        @JvmField
        val CREATOR = ExtendedFormatMetadataCreator()
    }

    class ExtendedFormatMetadataCreator : Parcelable.Creator<ExtendedFormatMetadata> {
        override fun createFromParcel(parcel: Parcel): ExtendedFormatMetadata {
            val dynamicRangeType = parcel.readInt()
            val manifestMimeType = parcel.readString()

            val bundle = parcel.readBundle(String::class.java.classLoader)
            // Entries whose string value reads back as null are dropped; the map is null only when
            // no bundle was written.
            val additionalProperties = bundle?.keySet()
                ?.map { it to bundle.getString(it) }
                ?.filter { it.second != null }
                ?.associate { it.first to (it.second!!) }

            val language = parcel.readString()
            // The stored ordinal indexes DynamicRangeType.values(), so reordering that enum
            // between writing and reading would map to a different value.
            return ExtendedFormatMetadata(
                DynamicRangeType.values()[dynamicRangeType],
                manifestMimeType,
                additionalProperties,
                language
            )
        }

        override fun newArray(size: Int): Array<ExtendedFormatMetadata?> = arrayOfNulls(size)
    }
}

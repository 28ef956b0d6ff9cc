/*
 * Null-safe Format extensions that find the first ExtendedFormatMetadata entry in a format's
 * metadata and test its dynamic range or its language.
 */
package com.veltavo.player.exoplayer

import androidx.media3.common.Format
import com.veltavo.player.common.models.DynamicRangeType

fun Format?.getExtendedFormatMetadata(): ExtendedFormatMetadata? {
    val metadata = this?.metadata ?: return null
    return (0 until metadata.length())
        .map { metadata[it] }
        .firstOrNull { it is ExtendedFormatMetadata } as? ExtendedFormatMetadata
}

val Format?.isHdrContent: Boolean
    get() {
        return this?.getExtendedFormatMetadata()?.dynamicRangeType == DynamicRangeType.HDR
    }

fun Format?.hasLanguage(language: String): Boolean {
    // False for a null format, a missing entry or a missing language, because a null string never
    // equals a non-null one.
    return this?.getExtendedFormatMetadata()?.manifestLanguage.equals(language, ignoreCase = true)
}

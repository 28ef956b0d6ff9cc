package com.veltavo.player.exoplayer

import androidx.media3.common.Format
import androidx.media3.common.util.Util

/** The manifest's extended metadata of a format, if its metadata carries it. */
fun getExtendedFormatMetadata(format: Format): ExtendedFormatMetadata? =
    format.metadata?.let { metadata -> (0 until metadata.length()).map(metadata::get) }
        ?.filterIsInstance<ExtendedFormatMetadata>()?.firstOrNull()

/** The format is in the language, whatever the region or code form ("fra" is "fr"). */
fun hasLanguage(format: Format, language: String): Boolean =
    format.language?.let { Util.normalizeLanguageCode(it).substringBefore('-') } ==
        Util.normalizeLanguageCode(language).substringBefore('-')

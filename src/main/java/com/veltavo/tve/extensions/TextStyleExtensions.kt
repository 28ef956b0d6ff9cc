package com.veltavo.tve.extensions

import com.veltavo.player.tracks.Track

/** The caption style of a text track, kept among its properties; null when it has none. */
@JvmInline
value class TextStyleOption(val value: String?)

const val TEXT_STYLE_PROPERTY = "textStyle"

fun Track.TextTrack.toTextStyleOption() = TextStyleOption(additionalProperties[TEXT_STYLE_PROPERTY])

package com.veltavo.tve.player.extensions

import com.veltavo.luna.data.models.PlayerUserAttributes
import com.veltavo.tve.extensions.TEXT_STYLE_PROPERTY

/** The user's caption style as a text track preference's properties. */
fun PlayerUserAttributes.toTextStyle(): Map<String, String> = textStyle?.let { mapOf(TEXT_STYLE_PROPERTY to it) }.orEmpty()

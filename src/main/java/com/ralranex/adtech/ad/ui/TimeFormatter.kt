package com.ralranex.adtech.ad.ui

import androidx.media3.common.util.Util
import java.util.Formatter

/** Formats a time left as the player's time bar does ("0:15", "1:02:03"), reusing the builder and formatter. */
class TimeFormatter(private val builder: StringBuilder, private val formatter: Formatter) {
    fun format(timeMs: Long): String = Util.getStringForTime(builder, formatter, timeMs)
}

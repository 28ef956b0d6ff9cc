/*
 * Content and stream positions at beacon time, with the break and ad stream start positions.
 */
package com.veltavo.adtech.ssaibeaconing.utils.datamodel

import com.veltavo.adtech.common.Timestamp

data class Playhead(
    val contentPosition: Timestamp,
    val streamBreakStartPosition: Timestamp,
    val streamPosition: Timestamp,
    val streamAdStartPosition: Timestamp
)

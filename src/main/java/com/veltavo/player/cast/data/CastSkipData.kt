/*
 * Serializable skip state; seekTime defaults to 0F and label to null, both nullable.
 */
package com.veltavo.player.cast.data

import kotlinx.serialization.Serializable

@Serializable
data class CastSkipData(
    private val visibility: Boolean,
    private val seekTime: Float? = 0F,
    private val label: String? = null
)

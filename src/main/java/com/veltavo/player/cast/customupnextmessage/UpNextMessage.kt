/*
 * Up-next annotation message carrying optional CastUpNextData, serialized with
 * kotlinx.serialization.
 */
package com.veltavo.player.cast.customupnextmessage

import com.veltavo.player.cast.data.CastUpNextData
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName sets the class discriminator used in polymorphic encoding; data may be absent.
 */
@Serializable
@SerialName("UP_NEXT_ANNOTATION")
internal data class UpNextMessage(
    private val type: String,
    val data: CastUpNextData? = null
)

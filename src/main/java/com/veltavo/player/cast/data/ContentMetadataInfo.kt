package com.veltavo.player.cast.data

import kotlinx.serialization.Serializable

/** The content that the receiver names in a message, by its id. */
@Serializable
data class ContentMetadataInfo(private val id: String? = null)

package com.veltavo.luna.data.models

import kotlinx.serialization.Serializable

/** The user's player choices: the audio and caption languages, the caption style, and captions on or off. */
@Serializable
data class PlayerUserAttributes(
    val audioLanguage: String? = null,
    val textLanguage: String? = null,
    val textStyle: String? = null,
    val captionsEnabled: Boolean? = null,
)

package com.veltavo.tve.ui.components.models

import kotlinx.serialization.Serializable

/** A card of a carousel or of the home screen's recommendations. */
@Serializable
data class CarouselItemModel(
    val id: String,
    val title: String? = null,
    val description: String? = null,
    val imageUrl: String? = null,
    val route: String? = null,
)

package com.veltavo.tve.ui.components.models

import com.veltavo.luna.data.models.ComponentType
import kotlinx.serialization.Serializable

/**
 * A card of a carousel or of the home screen's recommendations; a carousel's item may need the TV
 * provider's entitlement, and may be a live video.
 */
@Serializable
data class CarouselItemModel(
    val id: String,
    val title: String? = null,
    val description: String? = null,
    val imageUrl: String? = null,
    val route: String? = null,
    val requiresEntitlement: Boolean = false,
    val componentType: ComponentType.ComponentTypeConstants? = null,
)

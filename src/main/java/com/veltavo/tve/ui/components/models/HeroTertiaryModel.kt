package com.veltavo.tve.ui.components.models

import com.veltavo.luna.data.models.Image

/** A network hub's hero: the network's title, and its images (its logo and its hero image). */
data class HeroTertiaryModel(val title: String, val networkImages: List<Image>?)

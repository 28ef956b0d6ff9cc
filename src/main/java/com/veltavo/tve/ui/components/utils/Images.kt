package com.veltavo.tve.ui.components.utils

import com.veltavo.luna.data.models.Image

/** The hero image among these, if there is one. */
fun List<Image>?.getHeroImage(): Image? = this?.firstOrNull { it.kind == "hero" }

/** The logo among these, if there is one. */
fun List<Image>.getLogo(): Image? = firstOrNull { it.kind == "logo" }

package com.veltavo.tve.ui.components.models

import com.veltavo.tve.presentation.views.model.DPadButton

/** A search bar's text and input settings, and whom it tells of the D-pad key that leaves it. */
data class SearchBarData(
    val text: String? = null,
    val hint: String? = null,
    val inputType: Int? = null,
    val imeOptions: Int? = null,
    val maxLength: Int? = null,
    val onDPadKey: (DPadButton) -> Unit,
)

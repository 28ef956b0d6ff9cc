package com.veltavo.luna.data.models

/** A video of the API that a player plays: its id and name. */
data class ContentItem(val id: String, val name: String? = null)

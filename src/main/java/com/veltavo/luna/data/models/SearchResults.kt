package com.veltavo.luna.data.models

import kotlinx.serialization.Serializable

/** A movie that a search found. */
@Serializable
data class MovieSearchResult(
    val id: String,
    val title: String,
    val description: String = "",
    val imageUrl: String = "",
    val productionYear: Int? = null,
    val durationMillis: Long? = null,
    val route: String = "",
)

/** A show that a search found. */
@Serializable
data class ShowSearchResult(
    val id: String,
    val title: String,
    val description: String = "",
    val imageUrl: String = "",
    val route: String = "",
)

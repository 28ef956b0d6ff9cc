package com.veltavo.tve.ui.components.factories.contentgrid

/** The formats a page gives a content grid, each shown by its own grid view. */
enum class ContentFormat(private val value: String) {
    STANDARD("standard"),
    STANDARD_PRIMARY("standard-primary"),
    STANDARD_SECONDARY("standard-secondary"),
    DETAIL_SCHEDULE("detail-schedule"),
    DETAIL("detail"),
    DETAIL_FAVORITE("detail-favorite"),
    POSTER_SECONDARY("poster-secondary"),
    POSTER_SECONDARY_FAVORITE("poster-secondary-favorite"),
    POSTER_PRIMARY("poster-primary"),
    CIRCLE("circle"),
    ;

    fun value(): String = value

    companion object {
        fun fromValue(value: String?): ContentFormat? = values().firstOrNull { it.value == value }
    }
}

/**
 * How a grid view lays out its cards: a rail when horizontal, else a grid of the given columns;
 * the placeholder layout shows when the loaded grid has no items, the loading view while it loads.
 */
data class ContentGridConfig(
    val columns: Int = 1,
    val isTablet: Boolean = false,
    val isHorizontal: Boolean = true,
    val contentFormat: ContentFormat,
    val showNoItemsView: Boolean = false,
    val showPlaceHolders: Boolean = false,
    val placeHolderLayoutRes: Int? = null,
)

package com.veltavo.luna.data.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/** What a page component holds, which decides the templates that can render it. */
@Serializable
enum class ComponentType {
    @SerialName("grid") Grid,
    @SerialName("collection") Collection,
    @SerialName("rail") Rail,
    @SerialName("playlist") Playlist,
    @SerialName("tabs") Tabs,
    @SerialName("hero") Hero,
    @SerialName("search") Search,
    @SerialName("hero-tertiary") HeroTertiary,
    ;

    /** What an item of a component is, where the API names it. */
    @Serializable
    enum class ComponentTypeConstants {
        @SerialName("live-video") LIVE_VIDEO,
    }
}

/** The page that a component sits on. */
class HoldingPage(private val alias: String) {
    fun alias(): String = alias
}

/** An image of an item, of its kind: a logo, a hero image. */
@Serializable
data class Image(val kind: String, val url: String)

/**
 * One item of a component: a show, a video or a link, with its card's title and image, and its
 * other images; an item of a known type names its video, and an article item has its text.
 */
@Serializable
data class CollectionItem(
    val id: String,
    val title: String = "",
    val imageUrl: String = "",
    val route: String = "",
    private val type: ComponentType.ComponentTypeConstants? = null,
    private val videoId: String? = null,
    val images: List<Image> = emptyList(),
    val description: String = "",
) {
    fun componentType(): ComponentType.ComponentTypeConstants? = type

    fun videoId(): String? = videoId
}

/** A tab of a tabbed page: its title, and the template id of the row it shows. */
@Serializable
data class Tab(val title: String, val key: String)

/**
 * One component of a page: the template that renders it, its type and format, and its items (or
 * tabs); a component whose items the page leaves out is not loaded yet.
 */
@Serializable
data class Component(
    val id: String,
    val templateId: String,
    val type: ComponentType,
    private val format: String? = null,
    val title: String = "",
    val items: List<CollectionItem>? = null,
    val tabs: List<Tab> = emptyList(),
    val showTabAsDropdown: Boolean = false,
) {
    @Transient
    internal var page: HoldingPage? = null

    fun format(): String? = format

    fun holdingPage(): HoldingPage? = page

    fun isLoaded(): Boolean = items != null
}

/** A page of the API: its alias, its title and its components in order. */
@Serializable
data class Page(
    val alias: String,
    val title: String = "",
    val components: List<Component> = emptyList(),
) {
    init {
        components.forEach { it.page = HoldingPage(alias) }
    }
}

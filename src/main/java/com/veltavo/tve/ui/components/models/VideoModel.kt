package com.veltavo.tve.ui.components.models

/** A video card's model, as the card click decision reads it. */
interface VideoModel {
    fun getId(): String

    fun hasExplicitHighlight(): Boolean

    fun isExplicitHighlight(): Boolean

    fun isHighlightable(): Boolean

    fun isHighlightActive(): Boolean

    fun isHighlightAvailable(): Boolean

    fun isHighlightBlocked(): Boolean
}

package com.veltavo.tve.presentation.presenters

/** What a card click leads to: the highlighted view, the card's item, or neither. */
enum class CardClickResult {
    Highlighted,
    Normal,
    Other,
}

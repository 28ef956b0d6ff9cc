package com.veltavo.tve.eventtracker.impression.model

/** An item that a card showed, at its position in the card's list; an item may have no id. */
data class ImpressionEvent(val itemId: String?, val title: String?, val position: Int)

package com.veltavo.tve.ui.components.models

/** What a text atom shows. */
data class TextModel(val text: String?)

package com.veltavo.tve.ui.components.models

import io.reactivex.subjects.Subject

/**
 * What an edit text shows and whom it tells: its text, hint and input settings; each change of the
 * text goes to onTextChanged and textSubject, and a submit to onTextSubmit.
 */
data class EditTextModel(
    val text: String? = null,
    val hint: String? = null,
    val inputType: Int? = null,
    val imeOptions: Int? = null,
    val maxLength: Int? = null,
    val onTextSubmit: () -> Unit = {},
    val onTextChanged: ((CharSequence?) -> Unit)? = null,
    val onBeforeTextChanged: ((CharSequence?) -> Unit)? = null,
    val textSubject: Subject<String>? = null,
)

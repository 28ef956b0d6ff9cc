package com.veltavo.tve.extensions

import android.widget.ImageView
import com.veltavo.tve.ui.components.models.TextModel
import com.veltavo.tve.ui.components.views.atom.AtomText

/**
 * Shows the drawable that the app has under the image name (the dark one first), else keeps the
 * image the view has; the name view's text describes it.
 */
fun ImageView.updateImageWithExistingData(nameView: AtomText, lightImageName: String?, darkImageName: String?) {
    listOfNotNull(darkImageName, lightImageName)
        .map { resources.getIdentifier(it, "drawable", context.packageName) }
        .firstOrNull { it != 0 }
        ?.let(::setImageResource)
    contentDescription = nameView.text
}

/** Shows the text, or keeps the text the view has when there is none. */
fun AtomText.updateTextWithExistingData(text: String?) = bindText(TextModel(text))

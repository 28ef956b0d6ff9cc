package com.veltavo.tve

import com.travelchannel.watcher.R

/** The attribute sets that the app's own views read from their layouts. */
object StyleableAttrs {
    /** forceFocused, at index 0. */
    val AtomEditText: IntArray = R.styleable.AtomEditText
}

package com.ralranex.adtech.ad.ui

/** When an overlay may show; the default lets it show with the others. */
open class OverlayPolicy {
    companion object {
        fun defaultPolicy() = OverlayPolicy()
    }
}

/** The policy of an overlay that shows over ads. */
class AdOverlayPolicy : OverlayPolicy()

/** The colours of an external page's bars, unless the config gives others. */
object ExternalPageColors {
    const val DEFAULT_TOOLBAR_COLOR = 0xFF000000.toInt()
    const val DEFAULT_NAVIGATION_BAR_COLOR = 0xFF000000.toInt()
}

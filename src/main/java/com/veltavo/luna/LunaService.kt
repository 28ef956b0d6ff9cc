package com.veltavo.luna

/**
 * The Luna page framework's process-wide settings. The app configures it once, when the
 * application object is built, before anything else reads it.
 */
class LunaService {

    companion object {
        /** True when the framework runs on a phone or tablet, false on a TV. */
        @Volatile
        var isMobile: Boolean = false
            private set

        fun configure(isMobile: Boolean) {
            this.isMobile = isMobile
        }
    }
}

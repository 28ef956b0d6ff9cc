/*
 * Device checks that read the given context's UI mode, system features and screen configuration,
 * or the build properties.
 */
package com.veltavo.common

import android.app.UiModeManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build

/** What kind of device the app runs on. */
object ContextUtils {
    @JvmStatic
    fun isTvDevice(context: Context): Boolean {
        val uiModeManager = context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
        // Either signal is enough: a television UI mode, or the leanback feature on its own.
        return uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION ||
            context.packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)
    }

    /**
     * smallestScreenWidthDp ignores rotation, so a 600dp-wide device counts as a tablet in both
     * orientations.
     */
    @JvmStatic
    fun isTablet(context: Context): Boolean =
        context.resources.configuration.smallestScreenWidthDp >= 600

    /** Amazon's Fire tablets. */
    @JvmStatic
    fun isFireTablet(context: Context): Boolean =
        Build.MANUFACTURER.equals("Amazon", ignoreCase = true) && Build.MODEL.startsWith("KF")

    /**
     * The context is used only for its package manager's feature check.
     */
    @JvmStatic
    fun isChromebook(context: Context): Boolean =
        context.packageManager.hasSystemFeature("org.chromium.arc.device_management")

    /**
     * Returns false for null, empty and whitespace-only text.
     */
    @JvmStatic
    fun hasText(text: CharSequence?): Boolean = !text.isNullOrBlank()
}

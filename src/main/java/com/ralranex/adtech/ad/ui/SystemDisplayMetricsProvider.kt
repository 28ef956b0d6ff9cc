/*
 * Supplies display metrics from Resources.getSystem(), which is not tied to any app context or
 * activity.
 */
package com.ralranex.adtech.ad.ui

import android.content.res.Resources
import android.util.DisplayMetrics

class SystemDisplayMetricsProvider : DisplayMetricsProvider {
    override fun getDisplayMetrics(): DisplayMetrics {
        return Resources.getSystem().displayMetrics
    }
}

/*
 * A single-method functional interface that supplies DisplayMetrics, so a lambda can implement it.
 */
package com.ralranex.adtech.ad.ui

import android.util.DisplayMetrics

fun interface DisplayMetricsProvider {
    fun getDisplayMetrics(): DisplayMetrics
}

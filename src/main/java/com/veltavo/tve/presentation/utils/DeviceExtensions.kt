/*
 * Lets any Context ask ContextUtils whether it is a tablet.
 */
package com.veltavo.tve.presentation.utils

import android.content.Context
import com.veltavo.common.ContextUtils

fun Context.isTablet(): Boolean = ContextUtils.isTablet(this)

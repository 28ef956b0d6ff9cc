/*
 * Modal screen variant whose page fragment is a new LunaPageLoaderFragment on each call, holding
 * its own view cache map.
 */
package com.veltavo.luna.tv.presentation

import android.view.View

import com.veltavo.tve.presentation.LunaModalActivity as LunaBaseModalActivity

internal class LunaModalActivity : LunaBaseModalActivity() {

    val viewCache = mutableMapOf<Int, View>()

    override fun createPageFragment() = LunaPageLoaderFragment()
}

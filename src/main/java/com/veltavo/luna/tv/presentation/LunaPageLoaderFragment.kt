package com.veltavo.luna.tv.presentation

import com.veltavo.luna.presentation.pagerenderer.LunaPageLoaderBaseFragment
import com.veltavo.luna.tv.templateengine.ComponentFocusHelperTv
import org.koin.android.ext.android.get

/** The TV app's page loader: its rows keep the focus on the selected one. */
internal class LunaPageLoaderFragment : LunaPageLoaderBaseFragment() {
    override fun createFocusHelper() = ComponentFocusHelperTv(get())
}

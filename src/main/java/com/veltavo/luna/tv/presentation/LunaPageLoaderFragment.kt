package com.veltavo.luna.tv.presentation

import com.veltavo.luna.presentation.pagerenderer.LunaPageLoaderBaseFragment

/** The TV app's page loader. */
internal class LunaPageLoaderFragment : LunaPageLoaderBaseFragment()

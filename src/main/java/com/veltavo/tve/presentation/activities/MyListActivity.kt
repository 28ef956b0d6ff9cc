/*
 * Opens the My List page as a LunaModalActivity whose page fragment is a LunaPageLoaderFragment.
 */
package com.veltavo.tve.presentation.activities

import android.content.Context
import com.veltavo.luna.presentation.pagerenderer.LunaPageLoaderBaseFragment
import com.veltavo.luna.templateengine.TemplateRequest
import com.veltavo.luna.tv.presentation.LunaPageLoaderFragment
import com.veltavo.tve.presentation.LunaModalActivity

/** The user's My List page, as a page of the API. */
class MyListActivity : LunaModalActivity() {
    override fun createPageFragment(): LunaPageLoaderBaseFragment = LunaPageLoaderFragment()

    companion object {
        // Starts this activity from the given context, with the intent that newIntent builds for
        // this class and the request.
        fun start(context: Context, request: TemplateRequest) {
            context.startActivity(newIntent(MyListActivity::class.java, context, request))
        }
    }
}

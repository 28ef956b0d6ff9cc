/*
 * Serves as the base for modal pages. The page to show arrives as a TemplateRequest in the
 * launching intent, and ModalFragmentHolder loads it with a fragment from the subclass's
 * createPageFragment. onCreate inflates the layout, wires any LunaToolbar found in it for back
 * presses and navigation clicks, and then loads the page; onNewIntent swaps the intent and loads
 * again. Starting another activity from a modal page closes this one unless the next page is modal
 * too.
 */
package com.veltavo.tve.presentation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.veltavo.common.activity.root
import com.veltavo.luna.features.navigation.back.BackNavigationHandler
import com.veltavo.luna.presentation.LunaToolbar
import com.veltavo.luna.presentation.pagerenderer.LunaPageLoaderBaseFragment
import com.veltavo.luna.templateengine.TemplateRequest
import com.veltavo.luna.utils.findChildOfType
import com.travelchannel.watcher.R

abstract class LunaModalActivity : BaseToolbarActivity<LunaToolbar>(),
    BackNavigationHandler {

    /**
     * Lazy, so the holder is created on first use, after the fragment manager exists and a
     * subclass's backNavigationEnabled override is in effect.
     */
    open val fragmentHolder: ModalFragmentHolder by lazy {
        ModalFragmentHolder(supportFragmentManager, R.id.lunaModalFragmentHolder, backNavigationEnabled)
    }

    override fun backNavigationMode(): BackNavigationHandler.Mode = BackNavigationHandler.Mode.Default

    open val hostActivity: Activity get() = this
    open val backNavigationEnabled: Boolean = true

    open val layoutResId get() = R.layout.activity_luna_modal_page
    abstract fun createPageFragment(): LunaPageLoaderBaseFragment

    private val pageLoadRequest: TemplateRequest?
        get() {
            return intent.getParcelableExtra<TemplateRequest>(PAGE_LOAD_REQUEST)
        }

    private fun loadPageFromIntent() {
        pageLoadRequest?.also { pageLoadRequest ->
            fragmentHolder.loadPage(pageLoadRequest) {
                createPageFragment()
            }
        }
    }

    override fun onBackPressed() {
        // The toolbar gets the first chance at the back press; when no toolbar is attached, the
        // press is ignored.
        val toolbar = attachedToolbar() ?: return
        if (!toolbar.handleBackPressed()) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(layoutResId)

        root.findChildOfType(LunaToolbar::class.java)?.also { toolbar ->
            attachToolbar(toolbar)

            // A toolbar becomes the support action bar only when it is a subclass of LunaToolbar,
            // not LunaToolbar itself.
            if (toolbar.javaClass != LunaToolbar::class.java) {
                setSupportActionBar(toolbar)
            }

            toolbar.setNavigationOnClickListener { onNavigationClick(it) }
        }

        // On recreation the fragment manager restores the existing fragments, so the request is
        // loaded only on a fresh start.
        if (savedInstanceState == null) {
            loadPageFromIntent()
        }
    }

    private fun onNavigationClick(view: View) {
        showUpNavigation()
        hostActivity.finish()
    }

    /**
     * Sets up the host activity's action bar before the modal closes.
     */
    private fun showUpNavigation() {
        val hostActivity = hostActivity
        (hostActivity as? LunaModalActivity)?.supportActionBar?.also {
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowHomeEnabled(true)
            it.setDisplayShowTitleEnabled(true)
            it.setTitle(R.string.my_list)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The intent is replaced first so that pageLoadRequest, which reads the current intent,
        // returns the new request.
        setIntent(intent)
        loadPageFromIntent()
    }

    override fun startActivity(intent: Intent?) {
        super.startActivity(intent)

        val isNextModal = intent?.getParcelableExtra<TemplateRequest>(PAGE_LOAD_REQUEST)?.isModal ?: false
        // For example, a modal page that opens a non-modal page, or an intent with no request,
        // finishes this activity; a non-modal page never finishes here.
        if (pageLoadRequest?.isModal == true && !isNextModal) {
            finish()
        }
    }

    companion object {
        private const val PAGE_LOAD_REQUEST = "LunaModalActivity.PAGE_LOAD_REQUEST"

        fun <T : LunaModalActivity> newIntent(
            ofClass: Class<T>,
            context: Context,
            pageLoadRequest: TemplateRequest
        ): Intent {
            return Intent(context, ofClass).apply {
                putExtra(PAGE_LOAD_REQUEST, pageLoadRequest)
            }
        }
    }

}

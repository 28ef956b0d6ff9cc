/*
 * Fetches its route's page off the main thread, then either builds one row per renderer from the
 * template engine or, when the reloaded page has the same component IDs in the same order, passes
 * each existing renderer its fresh component. Loads run when the view is made and on each later
 * resume; the last result is kept in page. Each new set of rows gets a fresh FocusHelper from the
 * subclass.
 */
package com.veltavo.luna.presentation.pagerenderer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.veltavo.luna.LunaClient
import com.veltavo.luna.StateUpdate
import com.veltavo.luna.data.models.Page
import com.veltavo.luna.features.LoginFeature
import com.veltavo.luna.templateengine.ComponentFactory
import com.veltavo.luna.templateengine.ComponentRenderer
import com.veltavo.luna.templateengine.PageRequestListener
import com.veltavo.luna.templateengine.TemplateEngine
import com.veltavo.luna.templateengine.focus.FocusHelper
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.koin.android.ext.android.inject
import timber.log.Timber

/**
 * Loads the page of its route from the API and shows its components, one row each, as the
 * template engine renders them; a reload when the page shows again updates the rows it has. A
 * tab's click focuses the tab's row, and a component's request for sign-in starts it.
 */
abstract class LunaPageLoaderBaseFragment : Fragment(), ComponentRenderer.ClickListener, PageRequestListener {
    private val lunaClient: LunaClient by inject()
    private val loginHandler: LoginFeature.Handler by inject()
    private val templateEngine: TemplateEngine by inject()
    private var loading: Disposable? = null
    private var renderers: List<ComponentRenderer> = emptyList()
    private var focusHelper: FocusHelper? = null

    var page: Page? = null
        private set

    /**
     * Without a route argument this is the empty string.
     */
    val route: String get() = requireArguments().getString(ARG_ROUTE).orEmpty()

    abstract fun createFocusHelper(): FocusHelper

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(inflater.context).apply { layoutManager = LinearLayoutManager(inflater.context) }

    /**
     * The first load happens here; onResume skips it until a page has been shown, so the resume
     * that follows view creation does not load a second time.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) = load()

    override fun onResume() {
        super.onResume()
        if (page != null) load()
    }

    private fun load() {
        // Dropping the previous request keeps a slower, older response from replacing a newer
        // page.
        loading?.dispose()
        loading = Single
            .fromCallable { lunaClient.page(route) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::show) { Timber.w(it, "page %s", route) }
    }

    private fun show(loaded: Page) {
        // A result that arrives with no view left is dropped.
        val recyclerView = view as? RecyclerView ?: return
        // For example, IDs [a, b] then [a, b] update both renderers in place; [a, b] then [a, c],
        // or a first load with no adapter, rebuild every row.
        if (recyclerView.adapter != null && page?.components?.map { it.id } == loaded.components.map { it.id }) {
            val components = loaded.components.associateBy { it.id }
            renderers.forEach { it.update(StateUpdate(components.getValue(it.component().id))) }
        } else {
            renderers = templateEngine.renderers(loaded, requireContext())
            recyclerView.adapter = RowsAdapter(renderers)
            // A new helper is made for each new set of rows, so it only ever holds the current
            // renderers.
            focusHelper = createFocusHelper().apply {
                setItems(renderers)
                attach(recyclerView, viewLifecycleOwner)
            }
        }
        // Set last, so onResume sees a page only after one has been shown.
        page = loaded
    }

    override fun onItemClicked(componentRenderer: ComponentRenderer, position: Int, index: Int) {
        // position is not used; index picks the tab, and an index past the tabs is ignored.
        val tab = componentRenderer.componentData.tabs.getOrNull(index) ?: return
        focusHelper?.setSelectedKey(tab.key)
        focusHelper?.focusSelectedChild()
    }

    /**
     * The fragment is handed over so the sign-in can be started from it.
     */
    override fun onPageRequested() = loginHandler.startLogin(requireContext(), this)

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposing here keeps a pending load from calling show after the view is gone.
        loading?.dispose()
    }

    /** One row for each renderer, made by it and bound to it. */
    private inner class RowsAdapter(
        private val rows: List<ComponentRenderer>,
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = rows.size

        /**
         * Each position is its own view type, so onCreateViewHolder can find its renderer by type
         * and a holder is only reused for the same row.
         */
        override fun getItemViewType(position: Int) = position

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val renderer = rows[viewType]
            // The component's ID is its key, and this fragment takes its clicks.
            val arguments = ComponentFactory.Arguments(
                parent.context,
                renderer.component().id,
                viewLifecycleOwner,
                this@LunaPageLoaderBaseFragment,
            )
            val component = renderer.createComponent(arguments)
            component.view.layoutParams =
                RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            component.bind(renderer)
            return object : RecyclerView.ViewHolder(component.view) {}
        }

        /**
         * Binding happens once in onCreateViewHolder; later data comes through the renderers'
         * updates, not here.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = Unit
    }

    companion object {
        const val ARG_ROUTE = "route"
    }
}

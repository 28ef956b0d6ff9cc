/*
 * Tracks a selected item key among component renderers and moves focus to that item's view in a
 * RecyclerView after layout passes. attach must be called first: it stores the RecyclerView and
 * registers this object for lifecycle events and nav-bar focus changes. The layout listener is
 * added on resume or when the nav bar loses focus, and removed on pause or when the nav bar gains
 * focus. Each layout pass tries to focus the selected child until one focus request has been made,
 * and destroy clears the stored state.
 */
package com.veltavo.luna.tv.templateengine

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.RecyclerView
import com.veltavo.luna.features.navigation.NavBarFocusListener
import com.veltavo.luna.templateengine.ComponentRenderer
import com.veltavo.luna.templateengine.focus.FocusHelper

class ComponentFocusHelperTv(
    private val navBarFocusListener: NavBarFocusListener
) : FocusHelper, LifecycleObserver {
    private var recyclerView: RecyclerView? = null
    private val focusEnabled = true
    /**
     * Set true only when a target view was found, and never reset here, so layout-driven focusing
     * stops after the first success.
     */
    private var focusRequested = false
    private var items: List<ComponentRenderer>? = null
    private var selectedKey: String? = null
    /**
     * While the nav bar holds focus, layout passes must not pull focus back into the list.
     */
    private val navFocusObserver: (Boolean) -> Unit = { focused ->
        if (focused) {
            if (layoutListenerAttached) {
                removeLayoutListener()
            }
        } else {
            if (!layoutListenerAttached) {
                addLayoutListener()
            }
        }
    }
    /**
     * Guards against adding the listener twice or removing one that was never added.
     */
    private var layoutListenerAttached = false

    private val layoutChangeListener: View.OnLayoutChangeListener =
        View.OnLayoutChangeListener { v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int ->
            if (!focusRequested) {
                focusSelectedChild()
            }
        }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private fun addLayoutListener() {
        recyclerView?.let {
            // A hidden list gets no listener; the next resume or nav-bar focus loss tries again.
            if (!layoutListenerAttached && it.isShown) {
                it.addOnLayoutChangeListener(layoutChangeListener)
                layoutListenerAttached = true
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun destroy() {
        recyclerView = null
        setItems(null)
        navBarFocusListener.focusState().removeObserver(navFocusObserver)
        layoutListenerAttached = false
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private fun removeLayoutListener() {
        recyclerView?.let {
            if (layoutListenerAttached) {
                it.removeOnLayoutChangeListener(layoutChangeListener)
                layoutListenerAttached = false
            }
        }
    }

    override fun setItems(items: List<ComponentRenderer>?) {
        this.items = items
        // A default is chosen only when nothing is selected yet, so an existing selection survives
        // new items.
        if (selectedKey.isNullOrEmpty()) {
            setSelectedKey(findDefaultTabKey())
        }
    }

    override fun attach(recyclerView: RecyclerView, lifecycleOwner: LifecycleOwner) {
        this.recyclerView = recyclerView
        lifecycleOwner.lifecycle.addObserver(this)
        navBarFocusListener.focusState().observe(lifecycleOwner, navFocusObserver)
    }

    override fun setSelectedKey(key: String?) {
        selectedKey = key
    }

    override fun isFocusEnabled(): Boolean = focusEnabled

    /**
     * Returns the templateId of the first item that is not a tabbed-page container and has
     * collection items. For example, [tabbed-page, tabbed-page-tabs-container, "news" with items]
     * gives "news", and null items give null.
     */
    fun findDefaultTabKey(): String? {
        return items?.let {
            val firstTab = it.firstOrNull { item ->
                item.templateId != "tabbed-page"
                        && item.templateId != "tabbed-page-tabs-container"
                        && !item.collectionItems.isNullOrEmpty()
            }?.templateId

            firstTab
        }
    }

    override fun getSelectedKey() = selectedKey

    override fun getItems() = items

    override fun focusSelectedChild() {
        items?.let { itemsList ->
            val pos = itemsList.indexOfFirst { item -> item.templateId == selectedKey }

            recyclerView?.let {
                // The view is null when the item is not currently laid out, which leaves
                // focusRequested false so the next layout pass retries.
                val productViewToFocus = it.findViewHolderForAdapterPosition(pos)?.itemView
                if (it.focusedChild != productViewToFocus) productViewToFocus?.requestFocus()
                // This is set even when the view already had focus, which still counts as success.
                if (productViewToFocus != null) focusRequested = true
            }
        }
    }
}

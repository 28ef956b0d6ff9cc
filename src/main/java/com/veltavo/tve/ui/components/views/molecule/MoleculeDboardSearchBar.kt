/*
 * Reuses the search bar's data binding and key handling unchanged, and only supplies a different
 * layout resource for the view to inflate.
 */
package com.veltavo.tve.ui.components.views.molecule

import android.content.Context
import android.util.AttributeSet
import com.travelchannel.watcher.R

class MoleculeDboardSearchBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : MoleculeSearchBar(context, attrs, defStyleAttr) {

    override fun getLayoutId(): Int = R.layout.layout_dboard_search_bar

}

/*
 * Shows a tabbed page's tabs as a Spinner dropdown or as a row of focusable text views, rebuilt on
 * each bind. In both cases the user's choice calls onTabClicked with the tab's index. Until the
 * owner sets that callback, choices go nowhere.
 */
package com.veltavo.tve.ui.components.views.tabbed.page

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.children
import com.travelchannel.watcher.R
import com.veltavo.luna.data.models.Tab

/** A tabbed page's tabs, in a row or in a dropdown; a tab's choice goes to onTabClicked with its index. */
@SuppressLint("ViewConstructor")
class TabbedPageView(context: Context) : LinearLayout(context) {
    var onTabClicked: (Int) -> Unit = {}

    data class TabbedPageModel(val showTabAsDropdown: Boolean, val tabsList: List<Tab>)

    fun bind(model: TabbedPageModel) {
        /**
         * Drops the previous bind's tabs, so switching between dropdown and row leaves only one of
         * them.
         */
        removeAllViews()
        if (model.showTabAsDropdown) {
            addView(
                Spinner(context).apply {
                    val titles = model.tabsList.map { it.title }
                    adapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, titles)
                    onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                        // The spinner reports its first tab when it is laid out; only a change is a choice.
                        private var shown = 0

                        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                            // For example, layout reports 0, which equals shown, so nothing fires.
                            // Picking 2 fires onTabClicked(2) and sets shown to 2, so a repeated
                            // report of 2 is ignored.
                            if (position != shown) onTabClicked(position)
                            shown = position
                        }

                        override fun onNothingSelected(parent: AdapterView<*>?) = Unit
                    }
                },
            )
        } else {
            model.tabsList.forEachIndexed { index, tab ->
                addView(
                    TextView(context).apply {
                        text = tab.title
                        setTextColor(ContextCompat.getColor(context, R.color.white))
                        setPadding(PADDING, PADDING, PADDING, PADDING)
                        isFocusable = true
                        // The first tab starts marked, but no click is sent for it.
                        isSelected = index == 0
                        setBackgroundResource(R.drawable.side_nav_item_background)
                        setOnClickListener {
                            // children is this layout's, while this is the clicked TextView, so
                            // only that tab stays selected.
                            children.forEach { tab -> tab.isSelected = tab === this }
                            onTabClicked(index)
                        }
                    },
                )
            }
        }
    }

    private companion object {
        /**
         * Pixels, not dp, since setPadding takes pixels.
         */
        const val PADDING = 16
    }
}

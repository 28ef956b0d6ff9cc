/*
 * Renders CollectionItems as plain TextViews built in code. ListAdapter diffs each submitted list
 * against the last through SameId off the main thread. Each bound row's click passes that row's
 * item to onItemSelected.
 */
package com.veltavo.tve.presentation.components.linkmenu

import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.travelchannel.watcher.R
import com.veltavo.luna.data.models.CollectionItem

/** A menu of links, one focusable title each; a click hands the link's item on. */
class LinkMenuAdapter(private val onItemSelected: (CollectionItem) -> Unit) :
    ListAdapter<CollectionItem, LinkMenuAdapter.LinkViewHolder>(SameId) {

    class LinkViewHolder(val view: TextView) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = LinkViewHolder(
        TextView(parent.context).apply {
            setTextColor(ContextCompat.getColor(context, R.color.white))
            /**
             * setPadding takes raw pixels, so PADDING is 16 px on every side whatever the screen
             * density.
             */
            setPadding(PADDING, PADDING, PADDING, PADDING)
            isFocusable = true
            setBackgroundResource(R.drawable.side_nav_item_background)
        },
    )

    override fun onBindViewHolder(holder: LinkViewHolder, position: Int) {
        val item = getItem(position)
        holder.view.text = item.title
        // The listener is set again on each bind, so a recycled view always reports the item now
        // at its position.
        holder.view.setOnClickListener { onItemSelected(item) }
    }

    private object SameId : DiffUtil.ItemCallback<CollectionItem>() {
        /**
         * Items with the same id count as one row. areContentsTheSame then uses equals, so a
         * changed title under the same id rebinds that row in place instead of removing and
         * reinserting it.
         */
        override fun areItemsTheSame(oldItem: CollectionItem, newItem: CollectionItem) = oldItem.id == newItem.id
        override fun areContentsTheSame(oldItem: CollectionItem, newItem: CollectionItem) = oldItem == newItem
    }

    private companion object {
        const val PADDING = 16
    }
}

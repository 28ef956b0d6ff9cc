/*
 * Shows a component's title and items as clickable cards, with a loading view and an optional
 * no-items view. The base view inflates its layout once. Each bind sets a new layout manager and
 * adapter, so a rebind starts from fresh cards. A card's click goes through the adapter to
 * onCardClick, which the owner sets. The subclasses share this behavior, with two exceptions. The
 * poster primary grid saves its scroll state on detach and restores it on each bind. The fallback
 * hides itself instead of binding.
 */
package com.veltavo.tve.ui.components.views.contentgrid

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.veltavo.luna.data.models.CollectionItem
import com.veltavo.luna.data.models.Component
import com.veltavo.luna.utils.loadImage
import com.veltavo.tve.ui.components.factories.contentgrid.ContentFormat
import com.veltavo.tve.ui.components.factories.contentgrid.ContentGridConfig
import com.travelchannel.watcher.R

/** A component's title and items as cards, laid out as its config says. */
@SuppressLint("ViewConstructor")
open class ContentGridView(context: Context, val config: ContentGridConfig) : LinearLayout(context) {
    private val title: TextView
    protected val items: RecyclerView
    private val noItems: FrameLayout
    private val loading: View

    /** Takes a card's click, with the card's item. */
    var onCardClick: ((CollectionItem) -> Unit)? = null

    /**
     * The layout is attached to this view first and the four views are looked up after; the layout
     * must hold all four ids.
     */
    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.component_content_grid, this, true)
        title = findViewById(R.id.gridTitle)
        items = findViewById(R.id.gridItems)
        noItems = findViewById(R.id.gridNoItems)
        loading = findViewById(R.id.gridLoading)
    }

    /** Shows the component; a column count above 0 overrides the config's. */
    open fun bind(component: Component, columns: Int) {
        title.text = component.title
        title.isVisible = component.title.isNotEmpty()
        // Horizontal configs get one scrolling row and ignore any column count.
        items.layoutManager = if (config.isHorizontal) {
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        } else {
            // For example, columns 4 gives four columns whatever the config says. Columns 0, which
            // ContentGridComponent passes when the renderer's grid is off, falls back to
            // config.columns.
            GridLayoutManager(context, if (columns > 0) columns else config.columns)
        }
        // A null item list gives zero cards; the callback reads onCardClick at click time, so a
        // listener set after bind still gets clicks.
        items.adapter = CardsAdapter(component.items.orEmpty()) { onCardClick?.invoke(it) }
        // Before the component loads, the loading view shows only if the config asks for
        // placeholders.
        loading.isVisible = !component.isLoaded() && config.showPlaceHolders
        val empty = component.isLoaded() && component.items.isNullOrEmpty() && config.showNoItemsView
        // Cleared on every bind, so rebinding does not stack copies of the placeholder. When the
        // grid is empty but the config has no placeholder layout, the frame shows blank.
        noItems.removeAllViews()
        if (empty) config.placeHolderLayoutRes?.let { LayoutInflater.from(context).inflate(it, noItems, true) }
        noItems.isVisible = empty
    }

    private class CardsAdapter(
        private val cards: List<CollectionItem>,
        private val onClick: (CollectionItem) -> Unit,
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = cards.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val card = LayoutInflater.from(parent.context).inflate(R.layout.content_grid_card, parent, false)
            return object : RecyclerView.ViewHolder(card) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            holder.itemView.findViewById<TextView>(R.id.cardTitle).text = cards[position].title
            holder.itemView.findViewById<ImageView>(R.id.cardImage)
                .loadImage(cards[position].imageUrl, null, R.drawable.side_nav_icon_placeholder)
            // The adapter's list never changes, so the position captured here still names the card
            // that was clicked.
            holder.itemView.setOnClickListener { onClick(cards[position]) }
        }
    }
}

/**
 * This and the grids below differ from the base only by type.
 */
class StandardContentGridView(context: Context, config: ContentGridConfig) : ContentGridView(context, config)

class SecondaryContentGridView(context: Context, config: ContentGridConfig) : ContentGridView(context, config)

class ScheduleContentGridView(context: Context, config: ContentGridConfig) : ContentGridView(context, config)

class DetailContentGridView(context: Context, config: ContentGridConfig) : ContentGridView(context, config)

class FavoriteContentGridView(context: Context, config: ContentGridConfig) : ContentGridView(context, config)

class PosterSecondaryContentGridView(context: Context, config: ContentGridConfig) : ContentGridView(context, config)

class CircleContentGridView(context: Context, config: ContentGridConfig) : ContentGridView(context, config)

/** Poster cards whose scroll position outlives the view, in the renderer's state manager. */
class PosterPrimaryContentGridView(
    context: Context,
    config: ContentGridConfig,
    private val recyclerViewStateManager: RecyclerViewStateManager,
) : ContentGridView(context, config) {
    /**
     * Restores after super.bind, which has just set the new layout manager; restoring before it
     * would hand the state to the manager that gets replaced.
     */
    override fun bind(component: Component, columns: Int) {
        super.bind(component, columns)
        recyclerViewStateManager.restore(items)
    }

    override fun onDetachedFromWindow() {
        // Saved while the view still holds its layout manager and scroll position, so the next
        // view bound with this manager resumes here.
        recyclerViewStateManager.save(items)
        super.onDetachedFromWindow()
    }
}

/** A grid of a format that no view shows: it shows nothing. */
class ContentGridFallbackView(
    context: Context,
) : ContentGridView(context, ContentGridConfig(contentFormat = ContentFormat.STANDARD)) {
    override fun bind(component: Component, columns: Int) {
        // Gone, so the grid takes no space; its title and cards are never filled in.
        visibility = GONE
    }
}

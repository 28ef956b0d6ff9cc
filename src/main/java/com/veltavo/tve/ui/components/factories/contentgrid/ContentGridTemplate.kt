/*
 * Builds the grid, collection, rail and playlist components for one template. The template's
 * format picks a concrete grid view, which is wrapped in a ContentGridComponent together with
 * pagination and a state event channel. The factory also decides whether the result may render or
 * merge with neighbouring components. Poster secondary formats get extra handling: they render
 * whenever the injected presenter reports it is available, and they start and stop that presenter
 * with the lifecycle registered in createComponent. They also start in grid mode with a
 * resource-driven column count, which tablets recompute from display rotation.
 */
package com.veltavo.tve.ui.components.factories.contentgrid

import android.content.Context
import android.view.Surface
import android.view.WindowManager
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.veltavo.luna.StateUpdate
import com.veltavo.luna.data.models.ComponentType
import com.veltavo.luna.data.models.HoldingPage
import com.veltavo.luna.templateengine.BaseComponent
import com.veltavo.luna.templateengine.ComponentFactory
import com.veltavo.luna.templateengine.ComponentRenderer
import com.veltavo.luna.utils.LiveEvent
import com.veltavo.tve.pagination.Pagination
import com.veltavo.tve.presentation.utils.isTablet
import com.veltavo.tve.ui.components.presenters.ContentGridPresenter
import com.veltavo.tve.ui.components.views.contentgrid.ContentGridComponent
import com.veltavo.tve.ui.components.views.contentgrid.ContentGridFallbackView
import com.veltavo.tve.ui.components.views.contentgrid.ContentGridView
import com.veltavo.tve.ui.components.views.contentgrid.CircleContentGridView
import com.veltavo.tve.ui.components.views.contentgrid.DetailContentGridView
import com.veltavo.tve.ui.components.views.contentgrid.FavoriteContentGridView
import com.veltavo.tve.ui.components.views.contentgrid.PosterPrimaryContentGridView
import com.veltavo.tve.ui.components.views.contentgrid.PosterSecondaryContentGridView
import com.veltavo.tve.ui.components.views.contentgrid.RecyclerViewStateManager
import com.veltavo.tve.ui.components.views.contentgrid.ScheduleContentGridView
import com.veltavo.tve.ui.components.views.contentgrid.SecondaryContentGridView
import com.veltavo.tve.ui.components.views.contentgrid.StandardContentGridView
import com.veltavo.tve.utils.PaginationProvider
import com.travelchannel.watcher.R
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class ContentGridTemplate(
    templateId: String,
    private val context: Context,
) : ComponentFactory(
    templateId,
    listOf(ComponentType.Grid, ComponentType.Collection, ComponentType.Rail, ComponentType.Playlist),
), KoinComponent, DefaultLifecycleObserver {

    /**
     * Resolved lazily by Koin; every use is guarded by isPosterSecondaryFormat, so other formats
     * never resolve or touch the presenter.
     */
    private val presenter: ContentGridPresenter by inject()

    override fun shouldRender(): Boolean {
        // The format check comes first, so presenter.isAvailable() is only asked for poster
        // secondary formats; when it is false, rendering falls back to the base rule.
        return if (isPosterSecondaryFormat() && presenter.isAvailable()) {
            true
        } else {
            super.shouldRender()
        }
    }

    /**
     * Runs once the template is added as an observer in createComponent; androidx replays onCreate
     * to an observer added after the owner is already created.
     */
    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        if (isPosterSecondaryFormat()) presenter.start()
    }

    /**
     * Pairs with onCreate so the presenter started for poster secondary formats is stopped when
     * the observed lifecycle ends.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        if (isPosterSecondaryFormat()) presenter.stop()
    }

    override fun createRenderers(): List<ComponentRenderer> {
        return listOf(
            object : ComponentRenderer(this) {

                // One event channel per renderer: onStateUpdate emits into it, and the same
                // instance is handed to each component it creates so the view receives those
                // updates.
                private val stateHolder: LiveEvent<StateUpdate> = LiveEvent()

                // Kept on the renderer rather than the component, so it outlives each component
                // built by createComponent; only the POSTER_PRIMARY view receives it.
                private var recyclerViewStateManager = RecyclerViewStateManager()

                init {
                    // Sets grid defaults for poster secondary formats
                    if (isPosterSecondaryFormat()) {
                        // Runs when the renderer is constructed; in this branch posterColumns
                        // always reads the resource, so the count is never -1 here.
                        setGridEnabled(true)
                        setColumnCount(posterColumns)
                    }
                }

                private fun isStandardOrDetail(): Boolean {
                    // Reads the format of the bound component, not templateFormat(), so it
                    // reflects the data being rendered.
                    val contentFormat = component().format()
                    return contentFormat == ContentFormat.DETAIL_FAVORITE.value()
                            || contentFormat == ContentFormat.STANDARD.value()
                            || contentFormat == ContentFormat.DETAIL.value()
                }

                override fun canMergeWith(componentRenderer: ComponentRenderer): Boolean {
                    // Merging is refused for poster secondary templates, for standard, detail and
                    // favorite-detail data, and for loaded empty components; only then does the
                    // base rule decide. STANDARD_PRIMARY is not in that list, so it can still
                    // merge.
                    return !isPosterSecondaryFormat() &&
                            !isStandardOrDetail() &&
                            !isLoadedAndEmpty() &&
                            super.canMergeWith(componentRenderer)
                }

                override fun createComponent(arguments: ComponentFactory.Arguments): BaseComponent {
                    // Registers the template on the screen's lifecycle so presenter start and stop
                    // follow it; adding an observer already present on the same lifecycle has no
                    // effect.
                    arguments.lifecycleOwner().lifecycle.addObserver(this@ContentGridTemplate)
                    return ContentGridComponent(
                        view = createGridView(arguments.context(), component().holdingPage(), recyclerViewStateManager),
                        componentKey = arguments.componentKey(),
                        lifecycleOwner = arguments.lifecycleOwner(),
                        pagination = PaginationProvider<Pagination> {
                            // Factory used by the provider when it needs a fresh Pagination for
                            // these arguments.
                            Pagination()
                        }
                            .provide(arguments),
                        updateStateHolder = stateHolder
                    )
                }

                // While the component is still loading this stays false even with no items, so an
                // unloaded empty component may still merge.
                private fun isLoadedAndEmpty(): Boolean = component().isLoaded() && items().isEmpty()

                override fun onStateUpdate(state: StateUpdate) {
                    stateHolder.emit(state)
                }

                /**
                 * Column layout needs to be updated dynamically when device orientation changes
                 */
                override fun onConfigurationChanged() {
                    // Only tablets change their column count on rotation, and this applies
                    // whatever the format; phones keep the count set earlier.
                    if (context.isTablet()) setColumnCount(getColumnsForRotation(context))
                }
            },
        )
    }

    private fun createGridView(
        context: Context,
        holdingPage: HoldingPage?,
        recyclerViewStateManager: RecyclerViewStateManager,
    ): ContentGridView {
        // Views are chosen by the template's format; any value not matched below, including one
        // fromValue cannot map, gets ContentGridFallbackView.
        val contentFormat = ContentFormat.fromValue(templateFormat())
        return when (contentFormat) {
            ContentFormat.STANDARD,
            ContentFormat.STANDARD_PRIMARY,
            ->
                StandardContentGridView(
                    context,
                    config = ContentGridConfig(
                        contentFormat = contentFormat,
                    ),
                )

            // STANDARD_SECONDARY, DETAIL and DETAIL_FAVORITE share the same non-tablet, vertical,
            // placeholder-enabled config and differ only in the view class.
            ContentFormat.STANDARD_SECONDARY ->
                SecondaryContentGridView(
                    context,
                    config = ContentGridConfig(
                        isTablet = false,
                        isHorizontal = false,
                        contentFormat = contentFormat,
                        showNoItemsView = true,
                        showPlaceHolders = true,
                        placeHolderLayoutRes = R.layout.no_items_my_list_episodes,
                    ),
                )

            ContentFormat.DETAIL_SCHEDULE ->
                ScheduleContentGridView(
                    context,
                    config = ContentGridConfig(
                        contentFormat = contentFormat,
                    ),
                )

            ContentFormat.DETAIL ->
                DetailContentGridView(
                    context,
                    config = ContentGridConfig(
                        contentFormat = contentFormat,
                        isTablet = false,
                        isHorizontal = false,
                        showNoItemsView = true,
                        placeHolderLayoutRes = R.layout.no_items_my_list_episodes,
                        showPlaceHolders = true,
                    ),
                )

            ContentFormat.DETAIL_FAVORITE,
            ->
                FavoriteContentGridView(
                    context,
                    config = ContentGridConfig(
                        contentFormat = contentFormat,
                        isTablet = false,
                        isHorizontal = false,
                        showNoItemsView = true,
                        placeHolderLayoutRes = R.layout.no_items_my_list_episodes,
                        showPlaceHolders = true,
                    ),
                )

            // On the "my-list-page" holding page, a POSTER_SECONDARY template is shown as a
            // favorite view with its format switched to POSTER_SECONDARY_FAVORITE. Unlike the
            // dedicated favorite branch below, it also enables placeholders.
            ContentFormat.POSTER_SECONDARY ->
                if (holdingPage?.alias() == "my-list-page") {
                    // MY LIST POSTER (SHOWS) VIEW
                    FavoriteContentGridView(
                        context,
                        config = ContentGridConfig(
                            columns = context.resources.getInteger(R.integer.poster_secondary_columns),
                            isTablet = true,
                            isHorizontal = false,
                            contentFormat = ContentFormat.POSTER_SECONDARY_FAVORITE,
                            showNoItemsView = true,
                            placeHolderLayoutRes = R.layout.no_items_my_list_shows,
                            showPlaceHolders = true,
                        ),
                    )
                } else {
                    // POSTER SECONDARY (SHOWS) VIEW
                    // BROWSE POSTER (SHOWS) VIEW
                    PosterSecondaryContentGridView(
                        context,
                        config = ContentGridConfig(
                            columns = context.resources.getInteger(R.integer.poster_secondary_columns),
                            isTablet = true,
                            isHorizontal = false,
                            contentFormat = contentFormat,
                            showNoItemsView = true,
                            placeHolderLayoutRes = if (holdingPage?.alias() in tabbedShowPages) {
                                // A holding page alias of "tabbed-shows" or "tabbed-shows-page"
                                // gets this layout; a null holding page or any other alias gets
                                // null.
                                R.layout.no_items_browse_shows_poster_secondary
                            } else {
                                null
                            },
                        ),
                    )
                }

            ContentFormat.POSTER_SECONDARY_FAVORITE -> {
                // Same as the my-list branch above except that showPlaceHolders is left unset.
                FavoriteContentGridView(
                    context,
                    config = ContentGridConfig(
                        contentFormat = contentFormat,
                        columns = context.resources.getInteger(R.integer.poster_secondary_columns),
                        isTablet = true,
                        isHorizontal = false,
                        showNoItemsView = true,
                        placeHolderLayoutRes = R.layout.no_items_my_list_shows,
                    ),
                )
            }

            ContentFormat.POSTER_PRIMARY ->
                PosterPrimaryContentGridView(
                    context,
                    config = ContentGridConfig(
                        contentFormat = contentFormat,
                    ),
                    recyclerViewStateManager = recyclerViewStateManager,
                )

            ContentFormat.CIRCLE ->
                CircleContentGridView(
                    context,
                    config = ContentGridConfig(
                        isTablet = false,
                        contentFormat = contentFormat,
                    ),
                )
            else -> {
                ContentGridFallbackView(context)
            }
        }
    }

    /**
     * Re-reads the resource on every access; any format other than the two poster secondary ones
     * yields -1.
     */
    private val posterColumns: Int
        get() {
            return if (templateFormat() == ContentFormat.POSTER_SECONDARY.value() ||
                templateFormat() == ContentFormat.POSTER_SECONDARY_FAVORITE.value()
            ) {
                context.resources.getInteger(R.integer.poster_secondary_columns)
            } else {
                -1
            }
        }

    /**
     * Maps display rotation to a column count. ROTATION_0 or ROTATION_180 gives 4 and ROTATION_90
     * or ROTATION_270 gives 6; for example, a tablet turned to ROTATION_90 gets 6. A null display
     * falls through to posterColumns, which is the resource value or -1.
     */
    fun getColumnsForRotation(context: Context): Int {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        return when (windowManager.defaultDisplay?.rotation) {
            Surface.ROTATION_0,
            Surface.ROTATION_180,
            -> POSTER_SECONDARY_COLUMNS_PORTRAIT
            Surface.ROTATION_90,
            Surface.ROTATION_270,
            -> POSTER_SECONDARY_COLUMNS_LANDSCAPE
            else -> posterColumns
        }
    }

    /**
     * Compares the template's format string, so it gives the same answer for every renderer and
     * lifecycle callback of this template.
     */
    fun isPosterSecondaryFormat(): Boolean {
        return posterSecondaryFormats.contains(templateFormat())
    }

    companion object {
        /**
         * Fixed tablet column counts used by getColumnsForRotation, replacing the resource value
         * once the device rotates.
         */
        private const val POSTER_SECONDARY_COLUMNS_PORTRAIT = 4
        private const val POSTER_SECONDARY_COLUMNS_LANDSCAPE = 6
        /**
         * Holding page aliases whose browse poster grid gets the empty-list placeholder layout.
         */
        private val tabbedShowPages = listOf(
            "tabbed-shows-page",
            "tabbed-shows",
        )
        /**
         * Format values that get presenter lifecycle handling, forced rendering, grid defaults and
         * no merging.
         */
        private val posterSecondaryFormats = listOf(
            ContentFormat.POSTER_SECONDARY.value(),
            ContentFormat.POSTER_SECONDARY_FAVORITE.value(),
        )
    }
}

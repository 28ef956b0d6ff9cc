/*
 * Renders content grid components from hand-built page JSON through the TemplateEngine held in
 * Koin. It checks which ContentGridView subclass each format and page alias produces. render
 * decodes a page with LunaClient.json, asks the engine for its renderers, then creates and binds
 * each component with arguments keyed by its id. A component the engine leaves out therefore
 * simply does not appear in the returned list. The screen is a LifecycleOwner held at RESUMED. No
 * stub server is used, so teardown passes null to Host.stop.
 */
package com.veltavo.tve.ui.components.factories.contentgrid

import android.view.View
import android.widget.TextView
import androidx.core.view.descendants
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.travelchannel.watcher.R
import com.veltavo.luna.LunaClient
import com.veltavo.luna.data.models.Page
import com.veltavo.luna.templateengine.ComponentFactory
import com.veltavo.luna.templateengine.ComponentRenderer
import com.veltavo.luna.templateengine.TemplateEngine
import com.veltavo.tve.Host
import com.veltavo.tve.ui.components.views.contentgrid.ContentGridFallbackView
import com.veltavo.tve.ui.components.views.contentgrid.ContentGridView
import com.veltavo.tve.ui.components.views.contentgrid.DetailContentGridView
import com.veltavo.tve.ui.components.views.contentgrid.FavoriteContentGridView
import com.veltavo.tve.ui.components.views.contentgrid.PosterSecondaryContentGridView
import com.veltavo.tve.ui.components.views.contentgrid.StandardContentGridView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ContentGridTemplateTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * The lifecycle is moved straight to RESUMED so the components see a live screen. The second
     * test's poster placeholders rely on this.
     */
    private val screen = object : LifecycleOwner {
        override val lifecycle = LifecycleRegistry(this).apply { currentState = Lifecycle.State.RESUMED }
    }

    /**
     * Clicks are ignored because no test here clicks a card.
     */
    private fun arguments(key: String) = ComponentFactory.Arguments(context, key, screen, object : ComponentRenderer.ClickListener {
        override fun onItemClicked(componentRenderer: ComponentRenderer, position: Int, index: Int) = Unit
    })

    @After
    fun tearDown() = Host.stop(null)

    /**
     * Builds one grid component whose id and format are both the given string, with one item by
     * default. Passing "[]" gives a loaded but empty grid.
     */
    private fun grid(format: String, items: String = """[{"id":"1","title":"One"}]""") =
        """{"id":"$format","templateId":"grid","type":"grid","format":"$format","items":$items}"""

    private fun render(alias: String, vararg components: String): List<ContentGridView> {
        // Components are joined with commas into the page's array. The order given is kept in the
        // renderers and in the returned views.
        val page = LunaClient.json.decodeFromString(Page.serializer(), """{"alias":"$alias","components":[${components.joinToString()}]}""")
        // Each view is cast to ContentGridView, so a component of any other kind fails here.
        return GlobalContext.get().get<TemplateEngine>().renderers(page, context).map { renderer ->
            renderer.createComponent(arguments(renderer.component().id))
                .also { it.bind(renderer) }.view as ContentGridView
        }
    }

    /** The texts it shows outside its cards. */
    private fun View.texts() = (this as android.view.ViewGroup).descendants.filterIsInstance<TextView>()
        .map { it.text.toString() }.filter { it.isNotEmpty() }.toList()

    /**
     * gridItems is the RecyclerView inside the grid view. Its layout manager tells a horizontal
     * row from a column grid.
     */
    private val ContentGridView.layout get() = findViewById<RecyclerView>(R.id.gridItems).layoutManager

    @Test
    fun `each format gets its grid view, the page decides a poster grid's, and an unknown format shows nothing`() {
        // Destructuring follows page order: standard, detail, poster-secondary, then banner, a
        // format with no grid view of its own, which gets the hidden fallback.
        val (standard, detail, posters, fallback) = render("shows", grid("standard"), grid("detail"), grid("poster-secondary"), grid("banner"))
        assertTrue(standard is StandardContentGridView)
        assertEquals(LinearLayoutManager.HORIZONTAL, (standard.layout as LinearLayoutManager).orientation)
        assertTrue(detail is DetailContentGridView && detail.layout is GridLayoutManager)
        assertTrue(posters is PosterSecondaryContentGridView)
        // The poster grid's column count must come from the poster_secondary_columns resource.
        assertEquals(context.resources.getInteger(R.integer.poster_secondary_columns), (posters.layout as GridLayoutManager).spanCount)
        assertTrue(fallback is ContentGridFallbackView && fallback.visibility == View.GONE)

        // The same poster-secondary format on the my-list-page alias yields a
        // FavoriteContentGridView with POSTER_SECONDARY_FAVORITE in its config. The alias, not
        // only the format, picks the view.
        val myList = render("my-list-page", grid("poster-secondary")).single()
        assertTrue(myList is FavoriteContentGridView)
        assertEquals(ContentFormat.POSTER_SECONDARY_FAVORITE, myList.config.contentFormat)
    }

    @Test
    fun `a loaded empty grid is left out, but for poster grids while one is on a live screen, which show their placeholder`() {
        // Before any poster grid has been rendered, both empty grids on my-list-page are dropped.
        assertEquals(emptyList<ContentGridView>(), render("my-list-page", grid("poster-secondary", "[]"), grid("standard", "[]")))
        // Rendering a non-empty poster grid here is what lets the empty poster grids below be
        // kept. Its result is not needed.
        render("shows", grid("poster-secondary"))

        // Each alias now keeps its empty poster grid, and the placeholder depends on the alias.
        // my-list-page and tabbed-shows each show their own string, while shows shows no text at
        // all.
        val (myList, tabbedShows, otherShows) = listOf("my-list-page", "tabbed-shows", "shows").map { render(it, grid("poster-secondary", "[]")).single() }
        assertEquals(listOf(context.getString(R.string.my_list_no_shows)), myList.texts())
        assertEquals(listOf(context.getString(R.string.browse_no_shows)), tabbedShows.texts())
        assertEquals(emptyList<String>(), otherShows.texts())
        // An empty standard grid is still dropped even while a poster grid is live.
        assertEquals(emptyList<ContentGridView>(), render("shows", grid("standard", "[]")))
    }
}

/*
 * bind connects the search bar, its edit text and the result grid, then builds one pipeline from
 * the queries subject, which both typing and submit feed. The pipeline waits for 300 ms without
 * new text, trims the query, drops a query equal to the one before it, and with switchMapSingle
 * drops a search still running when a newer query arrives, so only the latest results are shown.
 * Results replace the grid's content as a Rail component that reuses the renderer component's id
 * and template. The component observes the owner's lifecycle and ends the pipeline on destroy.
 */
package com.veltavo.tve.ui.components.factories.search

import android.net.Uri
import android.view.View
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.travelchannel.watcher.R
import com.veltavo.luna.LunaClient
import com.veltavo.luna.data.models.CollectionItem
import com.veltavo.luna.data.models.Component
import com.veltavo.luna.data.models.ComponentType
import com.veltavo.luna.data.models.MovieSearchResult
import com.veltavo.luna.data.models.ShowSearchResult
import com.veltavo.luna.templateengine.BaseComponent
import com.veltavo.luna.templateengine.ComponentRenderer
import com.veltavo.tve.presentation.presenters.CardViewsClickPresenter
import com.veltavo.tve.ui.components.models.EditTextModel
import com.veltavo.tve.ui.components.models.SearchBarData
import com.veltavo.tve.ui.components.views.atom.AtomEditText
import com.veltavo.tve.ui.components.views.contentgrid.ContentGridView
import com.veltavo.tve.ui.components.views.contentgrid.dispatchItemClick
import com.veltavo.tve.ui.components.views.molecule.MoleculeSearchBar
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import kotlinx.serialization.builtins.ListSerializer
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber
import java.util.concurrent.TimeUnit

/**
 * The search page's row. What is typed is searched, once the typing pauses or on submit, among the
 * shows and then the movies; the results show as cards, whose clicks go to the card click
 * decision. A submit, or D-pad down, leaves the search bar for the results.
 */
class SearchComponent(
    view: View,
    private val searchBar: MoleculeSearchBar,
    private val results: ContentGridView,
    private val lifecycleOwner: LifecycleOwner,
) : BaseComponent(view), KoinComponent, DefaultLifecycleObserver {
    private val lunaClient: LunaClient by inject()
    private val clickPresenter: CardViewsClickPresenter by inject()
    /**
     * Shared by the edit text, as its text subject, and by submit. It never completes, so only
     * disposing ends the pipeline.
     */
    private val queries = PublishSubject.create<String>()
    private var searches: Disposable? = null

    override fun bind(componentRenderer: ComponentRenderer) {
        val context = view.context
        val hint = context.getString(R.string.search_hint)
        searchBar.bindData(SearchBarData(hint = hint, onDPadKey = { results.requestFocus() }))
        val editText = searchBar.findViewById<AtomEditText>(R.id.editTextAtom)
        // Submit pushes the current text and moves focus at once, but the search still waits for
        // the debounce, so a submitted query is searched 300 ms later.
        val submit = {
            queries.onNext(editText.text.toString())
            results.requestFocus()
        }
        editText.bindData(EditTextModel(hint = hint, onTextSubmit = { submit() }, textSubject = queries))
        results.onCardClick = { item -> clickPresenter.dispatchItemClick(context, item) }
        val component = componentRenderer.component()
        // A second bind disposes the earlier pipeline, so two pipelines never search the same
        // queries.
        searches?.dispose()
        searches = queries.debounce(SEARCH_DELAY_MS, TimeUnit.MILLISECONDS)
            .map { it.trim() }
            .distinctUntilChanged()
            .switchMapSingle { query ->
                search(query).subscribeOn(Schedulers.io())
                    .onErrorReturn { Timber.w(it, "search"); emptyList() }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ found ->
                val title = context.getString(R.string.search_results)
                // Each result set is bound as a fresh Rail component at position 0, with the
                // localized results title.
                results.bind(Component(component.id, component.templateId, ComponentType.Rail, title = title, items = found), 0)
            }, { Timber.w(it, "search") })
        lifecycleOwner.lifecycle.addObserver(this)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // Only the pipeline is ended here; the subject and the views stay as they are.
        searches?.dispose()
    }

    /** The shows and then the movies whose titles hold the query; nothing for a blank query. */
    private fun search(query: String): Single<List<CollectionItem>> = Single.fromCallable {
        // An empty query, including one that was only spaces before the trim, returns no results
        // without any request.
        if (query.isEmpty()) return@fromCallable emptyList()
        // The query is URL-encoded. The shows request runs before the movies request, and a
        // failure in either fails the whole search, which then shows as empty.
        val shows = LunaClient.json.decodeFromString(
            ListSerializer(ShowSearchResult.serializer()), lunaClient.get("search/shows?q=${Uri.encode(query)}"),
        ).map { CollectionItem(it.id, it.title, it.imageUrl, it.route) }
        val movies = LunaClient.json.decodeFromString(
            ListSerializer(MovieSearchResult.serializer()), lunaClient.get("search/movies?q=${Uri.encode(query)}"),
        ).map { CollectionItem(it.id, it.title, it.imageUrl, it.route) }
        // Shows come before movies, and an item found in both lists appears twice.
        shows + movies
    }

    private companion object {
        const val SEARCH_DELAY_MS = 300L
    }
}

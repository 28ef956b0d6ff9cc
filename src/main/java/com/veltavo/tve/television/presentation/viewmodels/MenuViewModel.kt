/*
 * Loads the "settings" page on an IO thread, flattens the items of all its components into one
 * list, and posts it on the main thread. After a load with nothing selected yet, the first item is
 * selected at position 0 through onMenuSelected, so that path is the same as a user pick. A failed
 * load is only logged, and the previous list stays.
 */
package com.veltavo.tve.television.presentation.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.veltavo.luna.LunaClient
import com.veltavo.luna.data.models.CollectionItem
import com.veltavo.tve.domain.model.MenuClickModel
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

/**
 * The settings menu: its entries, the items of the API's settings page, and the one chosen, which
 * is the first until the user picks another.
 */
class MenuViewModel(private val lunaClient: LunaClient) : ViewModel() {
    private val items = MutableLiveData<List<CollectionItem>>()
    private val selected = MutableLiveData<MenuClickModel>()
    private val disposables = CompositeDisposable()

    fun menuItems(): LiveData<List<CollectionItem>> = items

    fun selectedItem(): LiveData<MenuClickModel> = selected

    fun loadMenu() {
        Single.fromCallable { lunaClient.page(PAGE).components.flatMap { it.items.orEmpty() } }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ loaded ->
                items.value = loaded
                // Checking for an existing selection keeps a reload from overriding the user's
                // pick. An empty list selects nothing.
                if (selected.value == null) loaded.firstOrNull()?.let { onMenuSelected(MenuClickModel(0, it)) }
            }) { Timber.w(it, "settings menu") }
            .addTo(disposables)
    }

    fun onMenuSelected(model: MenuClickModel) {
        // Comparing with the current value by equals skips setting an equal model again, so
        // observers are not notified twice for the same pick.
        if (selected.value != model) selected.value = model
    }

    /**
     * Disposing cancels a load still in flight, so the main-thread callback does not run after the
     * view model is cleared.
     */
    override fun onCleared() = disposables.dispose()

    private companion object {
        const val PAGE = "settings"
    }
}

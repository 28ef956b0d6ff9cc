package com.veltavo.luna.presentation.pagerenderer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.veltavo.luna.LunaClient
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import org.koin.android.ext.android.inject
import timber.log.Timber

/** Loads the page of its route from the API; the page's components render through the template engine. */
abstract class LunaPageLoaderBaseFragment : Fragment() {
    private val lunaClient: LunaClient by inject()
    private var loading: Disposable? = null

    var page: JsonObject? = null
        private set

    val route: String get() = requireArguments().getString(ARG_ROUTE).orEmpty()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        loading = Single.fromCallable { LunaClient.json.parseToJsonElement(lunaClient.get("pages/${route.trimStart('/')}")).jsonObject }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ page = it }, { Timber.w(it, "page %s", route) })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        loading?.dispose()
    }

    companion object {
        const val ARG_ROUTE = "route"
    }
}

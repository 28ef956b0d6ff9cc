/*
 * Shows a network hub hero card: binding a model loads the network logo (falling back to the title
 * text when the logo fails), loads the banner image, links the provider name and logo to the
 * toolbar's visibility streams, and then records impression data. Each read of bindingView
 * inflates a new layout into the binding field, and every other member that touches binding needs
 * that to have happened first. Provider visibility is driven by observers registered against the
 * hosting activity's lifecycle, and the previous observer is removed before each new one is added.
 * Separately, applyTopMargin posts a change to the top margin of the page's RecyclerView, found in
 * the activity's root view.
 */
package com.veltavo.tve.ui.components.views.component.hero

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.veltavo.common.ActivityFinder
import com.veltavo.common.activity.ActivityUtils
import com.veltavo.tve.databinding.NetworkHubHeroContainerBinding
import com.veltavo.tve.extensions.updateImageWithExistingData
import com.veltavo.tve.extensions.updateTextWithExistingData
import com.veltavo.tve.presentation.views.toolbar.ToolbarHandler
import com.veltavo.tve.ui.components.models.HeroTertiaryModel
import com.veltavo.tve.ui.components.utils.getHeroImage
import com.veltavo.tve.ui.components.utils.getLogo
import com.veltavo.tve.ui.components.views.BaseCardView
import com.veltavo.tve.ui.components.views.atom.AtomText
import com.veltavo.tve.ui.components.views.ViewImageLoader
import com.veltavo.tve.ui.components.views.loadImageWithCallbacks
import com.travelchannel.watcher.R

class HeroTertiaryCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseCardView<HeroTertiaryModel>(context, attrs, defStyleAttr) {

    /**
     * Assigned only in the bindingView getter, so any access before that getter runs throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: NetworkHubHeroContainerBinding

    /**
     * Each read inflates a new layout and overwrites binding, so a second read leaves binding
     * pointing at the newer root; the root is not attached to this view here.
     */
    override val bindingView: View get() {
        binding = NetworkHubHeroContainerBinding.inflate(LayoutInflater.from(context), this, false)
        return binding.root
    }

    override fun bindModel(model: HeroTertiaryModel) {
        setNetworkLogo(model)
        setNetWorkHubHeroImage(model)
        bindModalProviderName()
        impressionTracker.setImpressionData(model)
    }

    /**
     * Keeps exactly one of the title text and the logo image visible.
     */
    fun updateNetworkLogoVisibility(showNetworkLogoText: Boolean) {
        binding.networkHubTitleText.isVisible = showNetworkLogoText
        binding.networkHubLogoImage.isVisible = !showNetworkLogoText
    }

    /**
     * Resolved once, on the first applyTopMargin call, and a null result is cached too: it is null
     * when the context is not an Activity or no view with the pageRecycler id exists.
     */
    private val parentLayoutLazy: Lazy<RecyclerView?> = lazy {
        (context as? Activity)?.let(ActivityUtils::getRootView)
            ?.findViewById<RecyclerView>(R.id.pageRecycler)
    }

    private val toolbarHandler: ToolbarHandler by getKoin().inject()

    /**
     * The last registered observers are kept so each rebind can remove them first, rather than
     * stacking duplicate observers on the same source.
     */
    private var modalProviderLogoObserver: Observer<Boolean>? = null
    private var providerNameObserver: Observer<Boolean>? = null

    fun applyEmptyViewMargin() {
        // Fails fast if the binding has not been inflated yet.
        with(binding) {
            applyTopMargin(
                context,
                R.dimen.empty_view_height
            )
        }
    }

    fun applyTopMargin(context: Context, topMarginRes: Int) {
        // The margin change runs later from the recycler's message queue; with no recycler found,
        // nothing happens.
        parentLayoutLazy.value?.let { view ->
            view.post {
                applyTopMarginToPageRecycler(
                    view,
                    context,
                    topMarginRes
                )
            }
        }
    }

    private fun bindModalProviderName() {
        toolbarHandler.init()
        val modalProviderName = binding.modalProviderName
        observeModalProviderLogo(modalProviderName)
        observeProviderName(modalProviderName)
    }

    private fun observeModalProviderLogo(modalProviderName: AtomText) {
        modalProviderLogoObserver?.let { toolbarHandler.modalProviderLogoVisibility.removeObserver(it) }
        // The context is resolved to an activity and cast to LifecycleOwner; the cast throws if
        // that activity is not one.
        toolbarHandler.modalProviderLogoVisibility.observe(ActivityFinder.findActivity(context) as LifecycleOwner, Observer<Boolean> {
            binding.run {
                modalProviderLogo.isVisible = it
                // The logo image is refreshed only when it becomes visible; hiding it leaves the
                // previous image in place.
                if (it) modalProviderLogo.updateImageWithExistingData(
                    modalProviderName,
                    toolbarHandler.lightProviderImageName,
                    toolbarHandler.darkProviderImageName
                )
            }
        }.also { modalProviderLogoObserver = it })
    }

    private fun observeProviderName(providerName: AtomText) {
        providerNameObserver?.let { toolbarHandler.providerNameVisibility.removeObserver(it) }
        toolbarHandler.providerNameVisibility.observe(ActivityFinder.findActivity(context) as LifecycleOwner, Observer<Boolean> {
            if (it) {
                providerName.isVisible = true
                providerName.updateTextWithExistingData(toolbarHandler.darkProviderImageName)
            } else {
                providerName.isVisible = false
            }
        }.also { providerNameObserver = it })
    }

    private fun setNetWorkHubHeroImage(model: HeroTertiaryModel) {
        val imageUrl = model.networkImages.getHeroImage()
        // A model with no hero image still calls the loader, with an empty URL.
        ViewImageLoader.load(binding.networkHubBannerImage, imageUrl?.url.orEmpty())
    }

    private fun setNetworkLogo(model: HeroTertiaryModel) {
        with(binding) {
            // A missing logo yields an empty URL, so the loader callbacks still decide visibility:
            // the logo when it loads, else the title.
            val logoUrl = model.networkImages?.getLogo()?.url.orEmpty()
            networkHubLogoImage.loadImageWithCallbacks(
                url = logoUrl,
                success = {
                    updateNetworkLogoVisibility(showNetworkLogoText = false)
                },
                error = {
                    networkHubTitleText.text = model.title
                    updateNetworkLogoVisibility(showNetworkLogoText = true)
                },
            )
        }
    }

    private fun applyTopMarginToPageRecycler(
        pageRecycler: RecyclerView,
        context: Context,
        topMarginRes: Int
    ) {
        (pageRecycler.layoutParams as ConstraintLayout.LayoutParams).apply {
            // Left, right and bottom margins are kept; the top dimension is truncated to whole
            // pixels, so 56.7px becomes 56.
            setMargins(
                leftMargin,
                context.resources.getDimension(topMarginRes).toInt(),
                rightMargin,
                bottomMargin
            )
        }
    }
}

package com.veltavo.tve.ui.components.views.component.hero

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.viewpager.widget.PagerAdapter
import com.travelchannel.watcher.R
import com.veltavo.luna.LunaClient
import com.veltavo.luna.data.models.ComponentType
import com.veltavo.luna.utils.loadImage
import com.veltavo.tve.databinding.HeroCarouselItemBinding
import com.veltavo.tve.ui.components.models.CarouselItemModel
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * The hero carousel's pages, one per item: its image, title, description, live badge and call to
 * action. A click on the call to action passes the page's position and the button's text on, and
 * whether the item needs a TV provider sign-in first (a live or entitled item, with no provider
 * signed in); an item whose route is a web address only calls setOnPageTypeUrl.
 */
class HeroCarouselPagerAdapter(
    private val context: Context,
    private val model: List<CarouselItemModel>,
    private val setOnItemClick: (position: Int, buttonText: String, needsSignIn: Boolean) -> Unit,
    private val setOnPageTypeUrl: () -> Unit,
) : PagerAdapter(), KoinComponent {
    private val lunaClient: LunaClient by inject()
    private val pages = mutableMapOf<Int, HeroCarouselItemBinding>()

    override fun getCount(): Int = model.size

    override fun isViewFromObject(view: View, item: Any): Boolean = view === item

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val item = model[position]
        val page = HeroCarouselItemBinding.inflate(LayoutInflater.from(context), container, true)
        page.title.text = item.title
        page.subtitle.text = item.description
        page.image.loadImage(item.imageUrl, null, R.drawable.side_nav_icon_placeholder)
        page.liveBadge.isVisible = item.componentType == ComponentType.ComponentTypeConstants.LIVE_VIDEO
        page.ctaButton.setOnClickListener {
            if (item.route?.startsWith("http") == true) {
                setOnPageTypeUrl()
            } else {
                setOnItemClick(position, page.ctaButton.text.toString(), needsSignIn(item))
            }
        }
        pages[position] = page
        return page.root
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView(item as View)
        pages.remove(position)
    }

    /** Drops the pages' click listeners, when the carousel leaves the window. */
    fun release() {
        pages.values.forEach { it.ctaButton.setOnClickListener(null) }
        pages.clear()
    }

    private fun needsSignIn(item: CarouselItemModel): Boolean =
        lunaClient.sessionManager.session?.providerId == null &&
            (item.requiresEntitlement || item.componentType == ComponentType.ComponentTypeConstants.LIVE_VIDEO)
}

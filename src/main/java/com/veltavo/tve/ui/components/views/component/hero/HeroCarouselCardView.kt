/*
 * Shows a paged hero carousel of CarouselItemModel entries with tab-style page indicators,
 * automatic rotation and D-pad focus navigation. bindModel builds a HeroCarouselPagerAdapter,
 * wires the indicators and page listener, and records impressions; item clicks pass through the
 * entitlement handler or the page request listener to the ComponentClickListener. A
 * java.util.Timer drives rotation by posting page changes to the pager. It starts on attach and on
 * toolbar title changes, and is cancelled on detach, lifecycle pause, clicks and manual page
 * moves. Two edge views turn arriving focus into a page step forward or back.
 */
package com.veltavo.tve.ui.components.views.component.hero

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.children
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.viewpager.widget.ViewPager
import com.veltavo.common.ActivityFinder
import com.veltavo.common.activity.ActivityUtils
import com.veltavo.luna.data.models.ComponentType
import com.veltavo.luna.templateengine.ComponentRenderer
import com.veltavo.luna.templateengine.PageRequestListener
import com.veltavo.tve.data.repositories.SplashScreenRepository
import com.veltavo.tve.databinding.HeroCarouselBinding
import com.veltavo.tve.domain.usecases.GetConfigUseCase
import com.veltavo.tve.presentation.entitlement.EntitlementErrorHandler
import com.veltavo.tve.presentation.interfaces.TitleChangeListener
import com.veltavo.tve.presentation.views.MainActivityToolbar
import com.veltavo.tve.ui.components.factories.ComponentClickListener
import com.veltavo.tve.ui.components.models.CarouselItemModel
import com.veltavo.tve.ui.components.views.BaseCardView
import com.travelchannel.watcher.R
import org.koin.core.component.inject
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

class HeroCarouselCardView @JvmOverloads constructor(
    context: Context,
    private val clickListener: ComponentClickListener,
    private val lifecycleOwner: LifecycleOwner?,
    private val pageRequestListener: PageRequestListener?,
) : BaseCardView<List<CarouselItemModel>>(context), ViewPager.OnPageChangeListener, TitleChangeListener, LifecycleEventObserver {
    /**
     * Each read inflates a fresh HeroCarouselBinding and replaces binding; the init block reads
     * the lateinit binding, so this getter must already have run by then.
     */
    override val bindingView: View
        get() {
            binding = HeroCarouselBinding.inflate(LayoutInflater.from(context), this, false)
            return binding.root
        }

    companion object {
        /**
         * Fallback rotation period in milliseconds, shared by every instance through the
         * companion.
         */
        var defaultIntervalTime: Long = 5000
    }

    private val getConfigUseCase: GetConfigUseCase by inject()
    private val splashScreenSharedPreferences: SplashScreenRepository by inject()
    private val entitlementErrorHandler: EntitlementErrorHandler by inject()

    /**
     * Read from config on each access and converted from seconds to milliseconds: a configured 8
     * becomes 8000. A missing config, hero carousel section or interval gives defaultIntervalTime.
     */
    private val intervalTime: Long
        get() =
            getConfigUseCase.getConfig()?.heroCarousel?.rotationTimeIntervalInSeconds?.times(1000L)
                ?: defaultIntervalTime

    private lateinit var heroModelList: List<CarouselItemModel>
    /**
     * Must be set through setComponentRenderer before any item click, because the click callback
     * reads collectionItems from it.
     */
    private lateinit var componentRenderer: ComponentRenderer
    /**
     * A cancelled Timer cannot be scheduled again, so setTimer creates a new instance each time.
     */
    private var timer: Timer? = null
    private lateinit var binding: HeroCarouselBinding

    init {
        // Focusable at first; setUpPagerIndicator turns this off once there is more than one item.
        binding.tabLayout.apply {
            isFocusable = true
            isFocusableInTouchMode = true
            isClickable = true
        }
        (ActivityFinder.findActivity(context)?.let(ActivityUtils::getRootView)?.findViewById<MainActivityToolbar>(R.id.topBar))?.setTargetPageClickListener(
            this,
        )
        // The toolbar registration above routes title changes to onTitleChanged; focus then starts
        // on the pager.
        binding.viewPager.requestFocus()
        // Focus reaching the edge views moves the carousel one page forward or back.
        binding.advanceView.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                setCurrentPage(binding.viewPager.currentItem + 1)
            }
        }
        binding.navView.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                if (binding.viewPager.currentItem == 0) {
                    // On the first page focus goes up to the first item of the main navigation menu.
                    var sequenceTab =
                        ActivityFinder.findActivity(context)
                            ?.let(ActivityUtils::getRootView)
                            ?.findViewWithTag<ViewGroup>(context.getString(R.string.main_nav_menu))
                            ?.children
                    sequenceTab?.let { sequence ->
                        sequence.firstOrNull()?.requestFocus()
                    }
                } else {
                    if (binding.viewPager.currentItem > 0) {
                        setCurrentPage(binding.viewPager.currentItem - 1)
                    }
                }
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        setTimer()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Passing false only cancels rotation without reporting to the repository, and the adapter
        // is released as the view leaves the window.
        stopTimer(false)
        (binding.viewPager.adapter as? HeroCarouselPagerAdapter)?.release()
    }

    fun setComponentRenderer(componentRenderer: ComponentRenderer) {
        this.componentRenderer = componentRenderer
    }

    override fun bindModel(model: List<CarouselItemModel>) {
        // Observing the lifecycle lets ON_PAUSE cancel rotation.
        lifecycleOwner?.lifecycle?.addObserver(this)
        val adapter =
            HeroCarouselPagerAdapter(
                context,
                model,
                setOnItemClick = { position, buttonText, needsSignIn ->
                    stopTimer()
                    val item = componentRenderer.collectionItems.get(position)
                    if (!needsSignIn) {
                        // Without sign-in, the click is forwarded only when the entitlement check
                        // invokes its callback.
                        entitlementErrorHandler.checkEntitlementForBaseCard(context, item) {
                            clickListener.onItemClicked(item, position, buttonText)
                        }
                    } else {
                        // For sign-in items, the page request listener is notified first and the
                        // click is then forwarded directly.
                        pageRequestListener?.onPageRequested()
                        clickListener.onItemClicked(item, position, buttonText)
                    }
                    if (this.needsSignIn(needsSignIn, model, position) && model.size > 1) {
                        styleTabIndicators()
                    }
                },
                setOnPageTypeUrl = {
                    stopTimer()
                },
            )
        // Stored before trackImpression below, which reads it.
        heroModelList = model
        binding.viewPager.adapter = adapter
        setUpPagerIndicator(model)
        binding.viewPager.setPageTransformer(false, PageTransformerImpl())
        // Removing the listener first keeps a rebind from registering it twice.
        binding.viewPager.removeOnPageChangeListener(this)
        binding.viewPager.addOnPageChangeListener(this)
        trackImpression(binding.viewPager.currentItem)
    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int,
    ) {
    }

    override fun onPageSelected(position: Int) {
        // Pages selected while the pager is off screen are not counted as impressions.
        if (binding.viewPager.isShown) {
            trackImpression(position)
        }
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    private fun trackImpression(position: Int) {
        // getOrNull skips positions outside the list instead of throwing.
        heroModelList.getOrNull(position)?.let { carouselItemModel ->
            impressionTracker.trackItemImpression(carouselItemModel, position)
        }
    }

    private fun setTimer(isHome: Boolean = false) {
        // Nothing is scheduled when the repository reports auto-rotation as off.
        if (splashScreenSharedPreferences.shouldAutoRotate()) {
            // Cancels the previous timer so that at most one rotation task runs.
            stopTimer(false)
            timer = Timer()
            var sequenceTab =
                ActivityFinder.findActivity(context)?.let(ActivityUtils::getRootView)?.findViewWithTag<ViewGroup>(
                    context.getString(R.string.main_nav_menu),
                )?.children
            // With isHome, the first nav tab matches unconditionally. Otherwise rotation runs only
            // if a selected tab's lower-cased title contains the home string. If no tab matches,
            // the new Timer stays empty.
            sequenceTab?.let { sequence ->
                sequence.firstOrNull { tab ->
                    if (isHome) {
                        return@firstOrNull true
                    } else if (tab.isSelected &&
                        tab.findViewById<AppCompatTextView>(R.id.navTitle).text.toString()
                            .lowercase(Locale.getDefault()).contains(
                                context.getString(R.string.home),
                            )
                    ) {
                        return@firstOrNull true
                    }
                    false
                }?.let {
                    // When the matched tab is hidden, focus returns to the pager on the next UI
                    // pass.
                    if (it.visibility != View.VISIBLE) {
                        binding.viewPager.post {
                            binding.viewPager.requestFocus()
                        }
                    }
                    // The first run comes after one interval, then one run every interval. run
                    // executes on the Timer thread, so the page change is posted to the UI thread.
                    timer?.schedule(object : TimerTask() {
                        override fun run() {
                            if (binding.viewPager.isShown) {
                                binding.viewPager.post {
                                    binding.viewPager.adapter?.let {
                                        // Wraps to the first page without animation: with 3 pages,
                                        // item 2 goes to (2 + 1) % 3 = 0.
                                        binding.viewPager.setCurrentItem(
                                            (
                                                binding.viewPager.currentItem + 1
                                                ) % it.count,
                                            false,
                                        )
                                    }
                                }
                            }
                        }
                    }, intervalTime, intervalTime)
                }
            }
        }
    }

    /**
     * The default true is used on user actions and also calls setAutoRotateStopped(false) on the
     * repository; detach and pause pass false and only cancel.
     */
    fun stopTimer(shouldStopAutoRotateForSession: Boolean = true) {
        timer?.cancel()
        if (shouldStopAutoRotateForSession) {
            splashScreenSharedPreferences.setAutoRotateStopped(false)
        }
    }

    /**
     * Stops rotation as a user action, then moves focus from the edge views back to the pager, so
     * their focus listeners can fire again on the next arrival.
     */
    fun setCurrentPage(position: Int) {
        stopTimer()
        binding.viewPager.setCurrentItem(position)
        binding.advanceView.clearFocus()
        binding.navView.clearFocus()
        binding.viewPager.requestFocus()
    }

    private fun setUpPagerIndicator(model: List<CarouselItemModel>) {
        // A single item gets no indicators and keeps the focusable tab layout from init.
        if (model.size > 1) {
            binding.tabLayout.setupWithViewPager(binding.viewPager)
            styleTabIndicators()
            binding.tabLayout.apply {
                isFocusable = false
                isFocusableInTouchMode = false
                isClickable = false
            }
        }
    }

    private fun styleTabIndicators() {
        // Tab views sit inside the tab layout's first child. Each is made non-interactive and
        // given the indicator_margin dimension as its left and right margins.
        for (i in 0 until binding.tabLayout.tabCount) {
            (binding.tabLayout.getChildAt(0) as ViewGroup).getChildAt(i).apply {
                isClickable = false
                isFocusable = false

                (layoutParams as ViewGroup.MarginLayoutParams).apply {
                    val dim = this@HeroCarouselCardView.resources.getDimension(R.dimen.indicator_margin).toInt()
                    setMargins(dim, 0, dim, 0)
                }
            }
        }
    }

    override fun onStateChanged(
        source: LifecycleOwner,
        event: Lifecycle.Event,
    ) {
        when (event) {
            // Pause only cancels. Rotation restarts through onAttachedToWindow or onTitleChanged,
            // not on resume.
            Lifecycle.Event.ON_PAUSE -> stopTimer(false)
            else -> {}
        }
    }

    override fun onTitleChanged(title: String) {
        // A title containing the home string passes isHome as true, so setTimer takes the first
        // nav tab without checking selection.
        setTimer(title.contains(context.getString(R.string.home)))
    }

    /**
     * Throws if position is outside model. It is true only when the flag is set and the item
     * requires entitlement or is live video.
     */
    private fun needsSignIn(
        isLiveVideoSignIn: Boolean,
        model: List<CarouselItemModel>,
        position: Int,
    ): Boolean = isLiveVideoSignIn && (model[position].requiresEntitlement || model[position].componentType == ComponentType.ComponentTypeConstants.LIVE_VIDEO)
}

/*
 * Shows the onboarding welcome screen. onViewCreated registers view-model observers for login
 * state, welcome text, network logos and loading state, then sets the click listeners, the title
 * and the logo description. Each network logo is inflated into the channel icon container, and the
 * load timings go back to the view model. Link TV starts login through the view model, while Maybe
 * Later and a logged-in state both go through goToHomeScreen, which asks the deep link manager
 * where to send the user. Both bindings exist only between onCreateView and onDestroyView, so the
 * accessors throw outside that window.
 */
package com.veltavo.tve.presentation.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.veltavo.luna.domain.models.LoginStatus
import com.veltavo.luna.features.LoginFeature
import com.veltavo.luna.utils.ViewActionRunner
import com.veltavo.tve.databinding.LinkTvPromptBinding
import com.veltavo.tve.databinding.OnboardingBinding
import com.veltavo.tve.deeplink.DeepLinkDestination
import com.veltavo.tve.deeplink.DeepLinkManager
import com.veltavo.tve.domain.model.ChannelLogo
import com.veltavo.tve.eventmanager.screeneventtriggers.ScreenEventTrigger
import com.veltavo.tve.presentation.activities.SplashActivity
import com.veltavo.tve.presentation.viewmodel.OnboardingViewModel
import com.veltavo.tve.ui.components.utils.AnalyticsScreen
import com.veltavo.tve.ui.components.views.ViewImageLoader
import com.travelchannel.watcher.R
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber

open class OnboardingFragment : com.veltavo.tve.presentation.fragments.TrackedFragment() {

    private var _binding: OnboardingBinding? = null
    private var _bodyBinding: LinkTvPromptBinding? = null

    /**
     * This property is only valid between onCreateView and onDestroyView.
     */
    val binding get() = _binding!!
    val bodyBinding get() = _bodyBinding!!

    val viewModel: OnboardingViewModel by viewModel()

    val screenEventTrigger: ScreenEventTrigger by inject()

    private val deeplinkRouter: DeepLinkManager by inject()

    fun goToHomeScreen(isMaybeLaterClicked: Boolean = false) {
        // Only a ROUTE result hides the content, shows the progress bar and passes the flag on to
        // goToHome; any other result calls goToSplash and drops the flag.
        if (deeplinkRouter.resolve() == DeepLinkDestination.ROUTE) {
            binding.progressBar.visibility = View.VISIBLE
            binding.onboardingViewGroup.visibility = View.GONE
            navigateToSplash(isMaybeLaterClicked)
        } else {
            goToSplashScreen()
        }
    }

    /**
     * Needs the host activity to be SplashActivity, because the as cast throws otherwise; the same
     * holds for goToSplashScreen.
     */
    private fun navigateToSplash(isMaybeLaterClicked: Boolean) {
        (activity as SplashActivity).goToHome(isMaybeLaterClicked)
    }

    private fun goToSplashScreen() {
        (activity as SplashActivity).goToSplash()
    }

    fun observeNetworkLogos() {
        // The observer is registered before loadNetworkLogos at the end of this method, so the
        // result of that load reaches this callback.
        viewModel.networkLogos().observe(viewLifecycleOwner) { channelLogos ->
            contentLoadTime = screenLoadTimer.getContentLoadTime()
            screenLoadTimer.setScreenPaintStartTimestamp()

            // The string gets the count and the names joined with the default ", " separator, e.g.
            // three logos give 3 and "A, B, C".
            binding.channelIcons.contentDescription = getString(
                R.string.content_description_discovery_family_of_network_logos,
                channelLogos.size,
                channelLogos.joinToString { channel -> channel.name }
            )
            // attachToRoot is false, so layout params come from channelIcons but the view is only
            // attached by addView below.
            channelLogos.forEach { brand ->
                val view = LayoutInflater.from(requireContext()).inflate(
                    R.layout.onboarding_channel_icons,
                    binding.channelIcons,
                    false
                )
                val imageView = view.findViewById<ImageView>(R.id.image_channel_icon)
                imageView?.let {
                    // Resource logos are set through ViewActionRunner, while Url logos are loaded
                    // remotely through ViewImageLoader.
                    when (brand.logo) {
                        is ChannelLogo.Resource -> {
                            ViewActionRunner(imageView).perform {
                                imageView.setImageResource(brand.logo.resId)
                            }
                        }
                        is ChannelLogo.Url -> {
                            ViewImageLoader.load(
                                imageView,
                                brand.logo.url
                            )
                        }
                    }
                }

                binding.channelIcons.addView(view)
            }

            val screenPaintTime = screenLoadTimer.getScreenPaintTime()
            viewModel.trackScreenLoad(contentLoadTime, screenPaintTime)
        }
        viewModel.loadNetworkLogos()
    }

    fun observeLoadingState() {
        viewModel.loadingState().observe(viewLifecycleOwner) { }
    }

    fun observeHeaderText() {
        viewModel.welcomeState().observe(viewLifecycleOwner) {
            binding.headerTitle.text = it.welcomeHeaderTitle
            binding.bodyText.text = it.welcomeBodyMessage
        }

        viewModel.loadWelcomeText(requireContext())
    }

    fun observeLoginState() {
        // LOGGED_IN navigates with isMaybeLaterClicked left false; LOGGED_OUT only logs.
        viewModel.loginState().observe(viewLifecycleOwner) {
            when (it) {
                LoginStatus.LOGGED_IN -> {
                    goToHomeScreen()
                }
                LoginStatus.LOGGED_OUT -> {
                    Timber.d("No action taken as user not logged in")
                }
            }
        }
    }

    fun setWelcomeTitle() {
        activity?.title = "Welcome Screen"
    }

    fun setClickListeners() {
        bodyBinding.linkTv.setOnClickListener {
            Timber.d("User starts login journey")
            screenEventTrigger.trackLoginClick(bodyBinding.linkTv.text.toString(),
                AnalyticsScreen.LOGIN
            )
            // The LoginFeature.Handler is resolved from Koin on each click, and this fragment is
            // passed along with it.
            viewModel.startLogin(
                requireContext(),
                get<LoginFeature.Handler>(),
                this
            )
        }
        bodyBinding.maybeLater.setOnClickListener {
            Timber.d("User goes to home")
            screenEventTrigger.trackHomeClick(bodyBinding.maybeLater.text.toString())
            // Passes true so the home navigation knows the user skipped login.
            goToHomeScreen(true)
        }
    }

    fun setLogoContentDescription() {
        binding.networkLogo.contentDescription =
            getString(R.string.content_description_network_logo, getString(R.string.app_name))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        Timber.d("onCreateView")
        _binding = OnboardingBinding.inflate(inflater, container, false)
        // The link-TV prompt views sit inside the onboarding layout, so this binds the same root
        // instead of inflating a second layout.
        _bodyBinding = LinkTvPromptBinding.bind(binding.root)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing both bindings drops references to the destroyed view hierarchy, and any later
        // binding access throws.
        _binding = null
        _bodyBinding = null
    }

    override fun onDestroy() {
        super.onDestroy()
        _binding = null
        _bodyBinding = null
    }

    override fun onResume() {
        super.onResume()
        viewModel.onScreenResumed()
    }

    /**
     * The observers and listeners need the bindings created in onCreateView, so they run here
     * rather than earlier.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        observeLoginState()
        observeHeaderText()
        observeNetworkLogos()
        observeLoadingState()
        setClickListeners()
        setWelcomeTitle()
        setLogoContentDescription()
    }

    companion object
}

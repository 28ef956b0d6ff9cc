/*
 * Decides at startup whether this device may run the app, may ask for notification permission,
 * then starts a session through SplashViewModel and routes the user onward. continueStartup is the
 * hub: on a fresh creation it starts the load timer and a session, then subscribes to view-model
 * and EclManager LiveData. Those callbacks render the splash state, show the error, update or
 * geo-block screens, or move on to onboarding, the main activity or a deep-link route. All
 * observers use viewLifecycleOwner, and binding is valid only between onCreateView and
 * onDestroyView.
 */
package com.veltavo.tve.presentation.fragments

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.navigation.fragment.findNavController
import com.veltavo.android.events.payloads.AuthenticationPayload
import com.veltavo.android.events.payloads.ErrorPayload
import com.veltavo.common.ContextUtils
import com.veltavo.luna.LunaClient
import com.veltavo.luna.domain.models.SessionState
import com.veltavo.tve.config.AppConfig
import com.veltavo.tve.data.model.InvalidPlatformError
import com.veltavo.tve.data.repositories.AppRepository
import com.veltavo.tve.databinding.SplashBinding
import com.veltavo.tve.deeplink.DeepLinkDestination
import com.veltavo.tve.deeplink.DeepLinkManager
import com.veltavo.tve.domain.usecases.DeviceIdUseCase
import com.veltavo.tve.domain.usecases.GetConfigUseCase
import com.veltavo.tve.ecl.EclManager
import com.veltavo.tve.ecl.EclState
import com.veltavo.tve.extensions.showToast
import com.veltavo.tve.presentation.SplashScreenState
import com.veltavo.tve.presentation.activities.SplashActivity
import com.veltavo.tve.presentation.viewmodel.SplashViewModel
import com.veltavo.tve.ui.components.utils.ToastPresenter
import com.travelchannel.watcher.R
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber
import kotlin.system.exitProcess

/**
 * Splash screen fragment that wires the Splash UI to SplashViewModel.
 */
class SplashFragment : TrackedFragment() {

    companion object

    private var _binding: SplashBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView nulls _binding, so only
     * view-lifecycle-bound callbacks should touch it.
     */
    private val binding get() = _binding!!
    /**
     * Assigned only in requestNotificationPermission; the startup path that skips the permission
     * request never reads it.
     */
    private lateinit var requestPermissionLauncher: ActivityResultLauncher<String>

    private val deepLinkManager: DeepLinkManager by inject()

    private val splashViewModel: SplashViewModel by viewModel()
    /**
     * The device id that each requestSession passes: the same one that registerDevice saves.
     */
    private val deviceIdProvider: () -> String = { deviceIdUseCase.getDeviceId() }
    private val repository: AppRepository by inject()
    private val eclManager: EclManager by inject()
    private val lunaClient: LunaClient by inject()
    private val deviceIdUseCase: DeviceIdUseCase by inject()
    private val getConfigUseCase: GetConfigUseCase by inject()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = SplashBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches this view's migrationState observers before the binding is dropped, so the
        // callback writing migrationText stops first.
        eclManager.migrationState.removeObservers(viewLifecycleOwner)
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // An unsupported device gets the exit-only error screen, and neither the permission
        // request nor any session request runs.
        if (!isSupportedPlatform()) {
            showInvalidPlatformError()
            return
        }
        // The permission flow runs first only when shouldRequestNotifications holds; either branch
        // ends in continueStartup.
        if (shouldRequestNotifications()) {
            requestNotificationPermission(savedInstanceState)
        } else {
            continueStartup(savedInstanceState)
        }
    }

    /**
     * Counts as a phone any device not reported as a tablet, Fire tablet or Chromebook; without a
     * context it answers false.
     */
    private fun isPhoneDevice(): Boolean {
        val ctx = context ?: return false
        val isTablet = ContextUtils.isTablet(ctx)
        val isFireTablet = ContextUtils.isFireTablet(ctx)
        val isChromebook = ContextUtils.isChromebook(ctx)
        return !isTablet && !isFireTablet && !isChromebook
    }

    private fun isNotificationPermissionDenied(): Boolean {
        // With no context the permission is treated as denied.
        val ctx = context ?: return true
        return ContextCompat.checkSelfPermission(
            ctx,
            Manifest.permission.POST_NOTIFICATIONS,
        ) != PackageManager.PERMISSION_GRANTED
    }

    /**
     * Only TV devices and phones pass; for example, a non-TV tablet returns false and
     * onViewCreated shows the invalid platform error.
     */
    private fun isSupportedPlatform(): Boolean {
        val ctx = context ?: return false
        return ContextUtils.isTvDevice(ctx) || isPhoneDevice()
    }

    private fun continueStartup(savedInstanceState: Bundle?) {
        // savedInstanceState is null only on first creation; after recreation the timer and
        // session request are skipped and only the listeners and observers are attached again.
        if (savedInstanceState == null) {
            startContentLoadTimer()
            requestSession()
        }
        observeLinkState()
        // Retry requests a session without a provider id, the same as the initial request.
        binding.errorButton.setOnClickListener { requestSession() }
        binding.updateButton.setOnClickListener { openAppStore() }
        observeSplashState()
        observeRouting()
        observeMigration()
        observeSessionState()
        observeTvProviderLink()
        // Saves the id that deviceIdProvider hands to every requestSession; this runs on every
        // pass through continueStartup.
        registerDevice()
        markFirstLaunchDone()
        observeErrorStatus()
    }

    private fun observeMigration() {
        // migrationText is visible only while the emitted value is true.
        eclManager.migrationState.observe(viewLifecycleOwner) { isRunning ->
            binding.migrationText.visibility = if (isRunning) View.VISIBLE else View.GONE
        }
    }

    private fun observeTvProviderLink() {
        // Each emitted provider id goes to the session manager first; a Linked auth state shows a
        // success toast and, when a pending provider id exists, requests a session with it and
        // clears the ECL session, while any other state goes straight to main.
        eclManager.tvProviderLinkState.observe(viewLifecycleOwner) { providerId ->
            lunaClient.sessionManager.setProviderId(providerId)
            when (eclManager.authState) {
                is EclState.Linked -> {
                    context?.showToast(R.string.successful_tv_provider_link)
                    eclManager.pendingProviderId?.let {
                        requestSession(it)
                        eclManager.clearSession()
                    }
                }

                else -> {
                    navigateToMain()
                }
            }
        }
    }

    private fun observeSessionState() {
        // The result value is not read: every emission clears the ECL session, and onboarding
        // opens only on a first launch with a logged-in client.
        eclManager.sessionResult.observe(viewLifecycleOwner) { result ->
            eclManager.clearSession()
            if (repository.isFirstLaunch() && lunaClient.isLoggedIn()) {
                splashViewModel.clearRouting()
                findNavController().navigate(R.id.onBoardingFragment)
                repository.setOnboardingPending(false)
            }
        }
    }

    private fun registerDevice() {
        repository.saveDeviceId(deviceIdUseCase.getDeviceId())
    }

    private fun markFirstLaunchDone() {
        repository.setFirstLaunchDone(true)
    }

    private fun observeErrorStatus() {
        // Evaluated once, when this method runs: the label list exists only if the error button is
        // visible at that moment, otherwise it is null, and later visibility changes do not update
        // it.
        val actionLabel = binding.errorButton.takeIf { it.isVisible }
            ?.let { button ->
                listOf(ErrorPayload.ErrorCTA("Try Again", button.text.toString()))
            }
        // Each error status is forwarded together with whatever errorText currently shows.
        splashViewModel.errorStatus.observe(viewLifecycleOwner) { errorStatus ->

            splashViewModel.handleError(
                errorStatus,
                binding.errorText.text.toString(),
                actionLabel,
            )
        }
    }

    private fun requestNotificationPermission(savedInstanceState: Bundle?) {
        // Registered during onViewCreated, before the fragment is started, as the Activity Result
        // API requires; the callback continues startup whether or not permission was granted.
        requestPermissionLauncher =
            registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
                continueStartup(savedInstanceState)
            }
        // When a rationale is due, no system dialog is shown and startup continues at once.
        if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
            continueStartup(savedInstanceState)
        } else {
            requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    /**
     * All three must hold: API 33 or higher, a store name containing "googlePlay", and the
     * permission not yet granted.
     */
    private fun shouldRequestNotifications(): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            AppConfig.storeName.contains(
                "googlePlay",
            ) &&
            isNotificationPermissionDenied()

    private fun openAppStore() {
        splashViewModel.openAppStore(context)
    }

    /**
     * The cast assumes the host activity is SplashActivity; any other host throws
     * ClassCastException.
     */
    private fun startSplashActivity() {
        (activity as SplashActivity).restartSplash()
    }

    private fun finishSplash() {
        (activity as SplashActivity).finishActivity()
    }

    // Starts a new session with the fixed realm settings
    private fun requestSession(providerId: String = "") {
        // Only the ECL link path passes a provider id; the initial and retry requests use the
        // default.
        splashViewModel.startSession(
            systemName = "go",
            baseUrl = AppConfig.apiBaseUrl,
            projectId = "trav",
            api = "your-client-id",
            deviceId = deviceIdProvider(),
            providerId = providerId,
        )
    }

    private fun renderSplashState(state: SplashScreenState) {
        // Every state, Idle included, refreshes contentLoadTime and restamps the paint start
        // before branching.
        contentLoadTime = screenLoadTimer.contentLoadTime
        screenLoadTimer.setScreenPaintStartTimestamp()
        when (state) {
            is SplashScreenState.Idle -> {
                Timber.d("Starting state do nothing")
            }

            is SplashScreenState.Loading -> {
                binding.progressBar.visibility = View.VISIBLE
                binding.errorText.visibility = View.GONE
                binding.errorButton.visibility = View.GONE
                binding.updateButton.visibility = View.GONE
            }

            is SplashScreenState.Completed -> {
                // Loading reports no paint time; Completed, Unavailable, Error, GeoBlocked and
                // UpdateRequired each report it.
                reportSplashPaintTime()
                binding.progressBar.visibility = View.GONE
                binding.errorText.visibility = View.GONE
                binding.errorButton.visibility = View.GONE
                binding.updateButton.visibility = View.GONE
            }

            is SplashScreenState.Unavailable,
            SplashScreenState.Error,
            -> {
                // Unavailable and Error share this layout: the message plus the retry button wired
                // to requestSession.
                binding.progressBar.visibility = View.GONE
                binding.errorText.visibility = View.VISIBLE
                binding.errorButton.visibility = View.VISIBLE
                binding.updateButton.visibility = View.GONE
                reportSplashPaintTime()
            }

            is SplashScreenState.GeoBlocked -> showGeoBlockedError()
            is SplashScreenState.UpdateRequired -> {
                reportSplashPaintTime()
                showUpdateScreen()
            }
        }
    }

    private fun reportSplashPaintTime() {
        splashViewModel.reportPaintTime(contentLoadTime, screenLoadTimer.screenPaintTime)
    }

    private fun showGeoBlockedError() {
        reportSplashPaintTime()
        with(binding) {
            progressBar.visibility = View.GONE
            errorText.visibility = View.VISIBLE
            // Unlike the generic error, geo-blocking hides the retry button and sets its own
            // message.
            errorButton.visibility = View.GONE
            errorText.setText(R.string.splash_error_message_geo_blocking)
            updateButton.visibility = View.GONE
        }
    }

    private fun observeSplashState() {
        splashViewModel.splashState.observe(viewLifecycleOwner) { state ->
            renderSplashState(state)
        }
    }

    private fun observeLinkState() {
        // Branches are checked in order and the first match wins: not logged in shows an error
        // regardless of isLinked; a "link" deep-link action restarts the splash; isLinked forces
        // logout and onboarding; a first launch opens onboarding; a ROUTE deep link finishes the
        // splash; anything else opens main. For example, logged in, not linked, not first launch
        // and no ROUTE leads to main.
        splashViewModel.linkState.observe(viewLifecycleOwner) { isLinked ->
            if (!lunaClient.isLoggedIn()) {
                splashViewModel.displayError()
            } else if (deepLinkManager.getAction()?.name == "link") {
                // The context is only checked for null here; the restart itself goes through the
                // activity.
                context?.let {
                    startSplashActivity()
                }
            } else if (isLinked) {
                showSessionExpiredToast()
                splashViewModel.trackAuth(AuthenticationPayload.ActionType.FORCED_LOGOUT)
                splashViewModel.clearSession()
                splashViewModel.clearRouting()
                findNavController().navigate(R.id.onBoardingFragment)
            } else if (repository.isFirstLaunch()) {
                splashViewModel.clearRouting()
                findNavController().navigate(R.id.onBoardingFragment)
                repository.setOnboardingPending(false)
            } else if (deepLinkManager.resolve() == DeepLinkDestination.ROUTE) {
                finishSplash()
            } else {
                navigateToMain()
            }
        }
    }

    private fun observeRouting() {
        // Only an Established session routes; every other SessionState emission is ignored.
        splashViewModel.routing.observe(viewLifecycleOwner) {
            if (it is SessionState.Established) {
                if (deepLinkManager.resolve() == DeepLinkDestination.ROUTE) {
                    finishSplash()
                } else {
                    navigateToMain()
                }
            }
        }
    }

    private fun navigateToMain() {
        // Routing is cleared before the main activity is launched.
        splashViewModel.clearRouting()
        (activity as SplashActivity).launchMain()
    }

    private fun showInvalidPlatformError() {
        // continueStartup never runs on this path, so the state and error observers are attached
        // here, and the error button is repurposed to end the process with status 0.
        observeSplashState()
        observeErrorStatus()
        with(binding) {
            errorButton.text = getString(R.string.exit_button_title)
            errorButton.setOnClickListener { exitProcess(0) }
            errorText.text = getString(R.string.invalid_platform_error_message)
            splashViewModel.displayError(
                InvalidPlatformError("Invalid Platform Error"),
            )
        }
    }

    private fun updateViewVisibility() {
        binding.progressBar.visibility = View.GONE
        binding.errorButton.visibility = View.GONE
        // The update button is hidden only when hideCTA is true; null versions or null hideCTA
        // keep it visible.
        binding.updateButton.visibility = if (splashViewModel.versions?.hideCTA ?: false) View.GONE else View.VISIBLE
        binding.errorText.visibility = View.VISIBLE
        binding.errorTextHeading.visibility =
            if (ContextUtils.hasText(splashViewModel.versions?.updateHeader)) {
                View.VISIBLE
            } else {
                View.GONE
            }
        // Help text is hidden only when helpTextVisibility is exactly false; null counts as
        // visible.
        binding.helpText.visibility = if (splashViewModel.versions?.helpTextVisibility != false) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    private fun showUpdateScreen() {
        // Visibility is set first, then the texts, the button, the help link and finally the
        // colors, which recolor the views already filled.
        updateViewVisibility()
        setupUpdateText()
        setupUpdateButton()
        setupHelpText()
        applyTextColors()
    }

    private fun setupUpdateText() {
        binding.errorText.let {
            // Falls back to the bundled update message when versions or its message is null;
            // contentDescription mirrors the final text.
            it.text = splashViewModel.versions?.updateMessage
                ?: it.resources?.getString(R.string.splash_update_message)
            it.contentDescription = it.text
        }
        binding.errorTextHeading.let {
            // The heading falls back to the literal "go" when no header is provided.
            it.text = splashViewModel.versions?.updateHeader ?: "go"
            it.contentDescription = it.text
        }
    }

    private fun setupUpdateButton() {
        binding.updateButton.let {
            it.text = splashViewModel.versions?.ctaText
                ?: it.resources?.getString(R.string.splash_update_button_message)
        }
    }

    private fun setupHelpText() {
        // The help URL falls back to a string resource when versions supplies none.
        val helpURL = splashViewModel.versions?.helpURL ?: resources.getString(R.string.help_url)
        val formattedHelpURL = resources.getString(R.string.splash_help_text) + " " + helpURL
        val spannable = SpannableString(formattedHelpURL)
        // indexOf finds the first occurrence, so with a 10-character label and a 12-character URL
        // the span covers 11 to 23; if the label text itself contained the URL, the span would
        // land there instead.
        val startIndex = formattedHelpURL.indexOf(helpURL)
        spannable.setSpan(
            HelpLinkSpan(helpURL, this@SplashFragment),
            startIndex,
            startIndex + helpURL.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
        )
        with(binding.helpText) {
            text = spannable
            // LinkMovementMethod is what lets the ClickableSpan receive taps.
            movementMethod = LinkMovementMethod.getInstance()
        }
    }

    private fun applyTextColors() {
        val textColor = splashViewModel.getTextColor()
        binding.errorText.setTextColor(textColor)
        binding.errorTextHeading.setTextColor(textColor)
        binding.helpText.setTextColor(textColor)
    }

    private inner class HelpLinkSpan(
        private val url: String,
        private val fragment: SplashFragment,
    ) : ClickableSpan() {
        override fun onClick(widget: View) {
            try {
                val urlIntent = Intent(Intent.ACTION_VIEW, Uri.parse("http://$url"))
                fragment.context!!.startActivity(urlIntent)
            } catch (urlin: ActivityNotFoundException) {
                fragment.context?.showToast(R.string.browser_error_dialog_message)
            } catch (e2: Exception) {
                fragment.context?.showToast(R.string.web_error_dialog_message)
            }
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isUnderlineText = true
            ds.isFakeBoldText = true
            // The link is underlined and fake-bold and takes the same color as the surrounding
            // text from getTextColor.
            ds.color = fragment.splashViewModel.getTextColor()
        }
    }

    private fun showSessionExpiredToast() {
        // Without a context no toast is shown.
        val ctx = context ?: return

        // Uses the refreshed token's logout message, falling back to the bundled string when the
        // token or its message is null.
        val message = (getConfigUseCase.getRefreshedToken()?.logoutToastMessage)
            ?: ctx.getString(R.string.session_expiry_toast_message)

        ToastPresenter.show(ctx, message)
    }
}

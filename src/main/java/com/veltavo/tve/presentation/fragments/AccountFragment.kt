/*
 * Runs the account screen from AccountViewModel: it puts the view model and fragment into the
 * layout binding, attaches the link menu adapter, wires the save buttons and observes the view
 * model's LiveData streams. onViewCreated fixes the order: binding first, then adapter, listeners
 * and observers, and only then any pending email save or refresh. Account events become activity
 * launches, toasts or a jump to system notification settings. Error states fill an overlay, record
 * an error dialog for analytics and then report back through onErrorShown. Screen views are
 * tracked on resume and again when the view model reports a page load, but only while the fragment
 * is visible.
 */
package com.veltavo.tve.presentation.fragments

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import com.veltavo.android.events.payloads.ErrorPayload
import com.veltavo.luna.presentation.debug.DebugActivity
import com.veltavo.luna.presentation.models.ErrorState
import com.veltavo.luna.templateengine.TemplateAlias
import com.veltavo.luna.templateengine.TemplateLink
import com.veltavo.luna.templateengine.TemplateRequest
import com.veltavo.luna.templateengine.TemplateTitle
import com.veltavo.tve.databinding.FragmentSettingsBinding
import com.veltavo.tve.domain.model.AccountEvent
import com.veltavo.tve.domain.model.WebViewData
import com.veltavo.tve.extensions.showCustomToast
import com.veltavo.tve.presentation.activities.AboutActivity
import com.veltavo.tve.presentation.activities.MyListActivity
import com.veltavo.tve.presentation.activities.WebViewActivity
import com.veltavo.tve.presentation.components.linkmenu.LinkMenuAdapter
import com.veltavo.tve.presentation.viewmodel.AccountViewModel
import com.veltavo.tve.ui.components.utils.AnalyticsScreen
import com.veltavo.tve.ui.components.utils.ToastPresenter
import com.veltavo.tve.ui.components.views.loadImage
import com.travelchannel.watcher.R
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber

class AccountFragment : BaseFragment<FragmentSettingsBinding>(FragmentSettingsBinding::inflate) {

    /**
     * Resolved through Koin's viewModel delegate, so it is created on first access and kept across
     * configuration changes.
     */
    val viewModel: AccountViewModel by viewModel()
    /**
     * Lazy, so the adapter is built on first use in setupRecycler; menu selections go straight to
     * viewModel.onMenuItemSelected.
     */
    private val linkMenuAdapter by lazy { LinkMenuAdapter(viewModel::onMenuItemSelected) }



    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindViewModel()
        setupRecycler()
        // Pending work runs after setupRecycler has attached the observers, so the events and
        // errors it produces already have handlers.
        saveEmailIfPending()
        refreshIfPending()
    }

    override fun onResume() {
        super.onResume()
        // Tracks only when the view model's current screen is not ACCOUNT and the fragment is
        // visible, so the same screen view is not recorded twice in a row; both timing arguments
        // are 0L.
        if (viewModel.currentScreenName() != AnalyticsScreen.ACCOUNT.screenName && isVisible) {
            prepareScreen()
            viewModel.trackScreenView(AnalyticsScreen.ACCOUNT, 0L, 0L)
        }
    }

    fun bindViewModel() {
        binding.apply {
            viewModel = this@AccountFragment.viewModel
            fragment = this@AccountFragment
        }
    }

    private fun setupRecycler() {
        binding.linkMenuList.adapter = linkMenuAdapter
        setClickListeners()
        observeViewModel()
    }

    fun setClickListeners() {
        binding.apply {
            saveEmailButton.setOnClickListener { saveEmail() }
            savePhoneButton.setOnClickListener { savePhone() }
        }
    }

    fun refreshIfPending() {
        if (viewModel.isRefreshPending()) {
            viewModel.refresh()
        }
    }

    fun saveEmailIfPending() {
        if (viewModel.isSaveEmailPending()) {
            saveEmail()
        }
    }

    fun observeViewModel() {
        with(viewModel) {
            observeHeader()
            // Every observer is bound to viewLifecycleOwner, so it is dropped when the view is
            // destroyed, not when the fragment is.
            accountEvents().observe(viewLifecycleOwner) {
                when (it) {
                    is AccountEvent.OpenMyList -> openMyList(it.pageUrl)
                    is AccountEvent.OpenAbout -> startActivity(
                        Intent(
                            activity,
                            AboutActivity::class.java
                        )
                    )

                    is AccountEvent.OpenDebug -> startActivity(
                        Intent(
                            context,
                            DebugActivity::class.java
                        )
                    )

                    is AccountEvent.OpenWebView -> openWebView(it.data)
                    is AccountEvent.OpenNotificationSettings -> openNotificationSettings()
                    // Matched without is because it is compared as a single value; context?.let
                    // skips the toast when detached, whereas ShowToast uses requireContext, which
                    // throws in that case.
                    AccountEvent.ShowErrorToast -> context?.let { capturedContext ->
                        capturedContext.showCustomToast(R.layout.toast_error)
                    }

                    is AccountEvent.ShowToast -> ToastPresenter.show(
                        requireContext(),
                        it.message
                    )
                }
            }
            menuItems().observe(viewLifecycleOwner) { items -> linkMenuAdapter.submitList(items) }
            errorState().observe(viewLifecycleOwner) {
                // Hidden is ignored so onErrorShown is only reported after an overlay has actually
                // been shown.
                if(it == ErrorState.Hidden) return@observe

                showErrorState(it)
                // Inside with, this is the view model, not the fragment.
                this.onErrorShown()
            }
            pageLoaded().observe(viewLifecycleOwner) {
                if (!isVisible) return@observe

                prepareScreen()
            }
        }
    }

    fun observeHeader() {
        with(viewModel.header()) {
            // The lambda's isVisible is the emitted Boolean and shadows Fragment.isVisible here.
            showLogo().observe(viewLifecycleOwner) { isVisible ->
                if (isVisible) {
                    val imageView = binding.logoImage
                    // logoUrl() and onLogoLoaded() resolve on the header object through the
                    // enclosing with.
                    imageView.loadImage(logoUrl(), onImageLoaded = { onLogoLoaded() })
                }
            }
            showTitle().observe(viewLifecycleOwner) { isVisible ->
                if (isVisible) {
                    binding.headerTitle.text = title()
                }
            }
        }
    }

    fun saveEmail() {
        // The button's current label is sent as the link text; email is tracked as navigating,
        // while savePhone passes isNavigating = false.
        openLink(binding.saveEmailButton.text.toString())
        viewModel.saveEmail(requireContext(), this)
    }

    fun savePhone() {
        openLink(binding.savePhoneButton.text.toString(), isNavigating = false)
        viewModel.savePhone(requireContext())
    }

    fun openMyList(pageUrl: String) {
        // pageUrl fills both of the first two TemplateRequest arguments, and the title is fixed to
        // "My List".
        MyListActivity.start(
            requireContext(),
            TemplateRequest(
                pageUrl,
                pageUrl,
                TemplateLink.Title(TemplateTitle("My List")),
                TemplateAlias.ALIAS
            )
        )
    }

    fun openWebView(data: WebViewData) {
        val intent = Intent(activity, WebViewActivity::class.java)
        // These keys are plain strings, so WebViewActivity must read the same names; the referring
        // screen is always ACCOUNT.
        intent.putExtra("url_extra", data.url)
        intent.putExtra("title", data.title)
        intent.putExtra("alias", data.alias)
        intent.putExtra("referringScreenName", AnalyticsScreen.ACCOUNT.screenName)
        startActivity(intent)
    }

    private fun showErrorState(errorState: ErrorState) {
        // The retry callback both retries in the view model and records the CTA click under the
        // localized retry label.
        val view = viewModel.errorHandler().createErrorView(binding.errorOverlayContainer, errorState) {
            viewModel.retry()
            viewModel.trackErrorCtaClick(getString(R.string.retry))
        }
        // Clearing first keeps at most one error view in the container when errors repeat.
        binding.errorOverlayContainer.removeAllViews()
        binding.errorOverlayContainer.addView(view)

        showErrorDialog()
    }

    private fun openLink(linkText: String, isNavigating: Boolean = true) {
        viewModel.trackLinkClick(linkText, isNavigating)
    }

    private fun showErrorDialog() {
        val retryButton = ErrorPayload.ErrorCTA("Try Again", getString(R.string.retry))
        val closeButton = ErrorPayload.ErrorCTA("Close", getString(R.string.close))
        // The CTAs are recorded in the order close, then retry.
        viewModel.trackErrorDialog(getString(R.string.content_error_dialog_title), getString(R.string.content_error_dialog_message), listOf(closeButton, retryButton))
    }

    fun openNotificationSettings() {
        // Does nothing when the fragment is not attached to a context.
        context?.let {
            val intent = Intent()
            when {
                // From API 26 the public constant and EXTRA_APP_PACKAGE identify the app.
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {
                    intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, it.packageName)
                }

                Build.VERSION.SDK_INT < Build.VERSION_CODES.O -> {
                    // Below API 26 the action is given as a literal string, and the app is
                    // identified by the "app_package" and "app_uid" extras.
                    intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                    intent.putExtra("app_package", it.packageName)
                    intent.putExtra("app_uid", it.applicationInfo.uid)
                }

                else -> {
                    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    intent.addCategory(Intent.CATEGORY_DEFAULT)
                    intent.data = Uri.parse("package:" + it.packageName)
                }
            }

            // prepareScreen and the NOTIFICATIONS screen view run before startActivity, so they
            // are recorded even if no activity handles the intent; in that case the exception is
            // only logged.
            try {
                prepareScreen()
                viewModel.trackScreenView(AnalyticsScreen.NOTIFICATIONS, 0L, tracker.screenPaintTime)
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                Timber.e("Relevant activity/app not found :: " + e.message)
            }
        }
    }
}

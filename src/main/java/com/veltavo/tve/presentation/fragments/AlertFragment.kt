/*
 * Shows a full-screen alert dialog. newInstance packs string resource ids and flags into the
 * arguments, and the fragment reads them back lazily to pick its title, message, back button, help
 * link and error code. onViewCreated binds the layout, fills the views, hooks key handling and
 * records a browse event for the error page. The system back press and the back button both go
 * through finishOrDismiss, which records a back click and then finishes the activity or dismisses
 * the dialog. Controls are enabled first by network availability, then by the view model's
 * controlsEnabled stream.
 */
package com.veltavo.tve.presentation.fragments

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import com.veltavo.android.events.utils.ScreenLoadTimer
import com.veltavo.common.hasValue
import com.veltavo.playerview.ErrorCodeUtils
import com.veltavo.tve.databinding.AlertFragmentBinding
import com.veltavo.tve.domain.usecases.GetConfigUseCase
import com.veltavo.tve.eventtracker.EventTracker
import com.veltavo.tve.eventtracker.browse.model.BrowseEvent
import com.veltavo.tve.eventtracker.click.model.ClickEvent
import com.veltavo.tve.extensions.setViewsEnabled
import com.veltavo.tve.television.presentation.viewmodels.AccessibilityViewModel
import com.veltavo.tve.ui.components.utils.ClickElement
import com.veltavo.tve.ui.components.utils.ComponentStyle
import com.veltavo.tve.utils.DeviceUtils
import com.travelchannel.watcher.R
import org.koin.android.ext.android.get

class AlertFragment : BaseFullScreenDialogFragment() {
    private val useCase by lazy { get<GetConfigUseCase>() }
    private val viewModel: AccessibilityViewModel by lazy { get() }
    private var dismissListener: DialogInterface.OnDismissListener? = null
    private val eventTracker: EventTracker by lazy { get() }
    private val screenLoadTimer by lazy { ScreenLoadTimer() }
    /**
     * This is null unless the key was stored, because Bundle.getInt returns 0 for a missing key
     * and 0 is not a usable string id.
     */
    val linkMessage by lazy { arguments?.takeIf { it.containsKey(KEY_LINK_MESSAGE) }?.getInt(KEY_LINK_MESSAGE) }
    val infoMessage by lazy {
        arguments?.let {
            if (it.containsKey(KEY_INFO_MESSAGE)) {
                arguments?.getInt(KEY_INFO_MESSAGE)
            } else null
        }
    }
    /**
     * These read with the getInt and getBoolean defaults, so a missing key gives 0 or false. They
     * are null only when there are no arguments at all.
     */
    val buttonText by lazy { arguments?.getInt(KEY_BUTTON_TEXT) }
    val infoErrCode by lazy { arguments?.getInt(KEY_INFO_ERR_CODE) }
    val errorModalMessage by lazy { arguments?.getBoolean(KEY_ERROR_MODAL_MESSAGE) }
    val showButton by lazy { arguments?.getBoolean(KEY_SHOW_BUTTON) }
    val showErrorCode by lazy { arguments?.getBoolean(KEY_SHOW_ERROR_CODE) }
    val fromDeepLink by lazy { arguments?.getBoolean(KEY_FROM_DEEP_LINK) }
    private var _binding: AlertFragmentBinding? = null
    /**
     * The binding is valid only between onViewCreated and onDestroyView, and reading it outside
     * that window throws.
     */
    val binding: AlertFragmentBinding
        get() = _binding!!
    private var contentLoadTime = 0L

    /**
     * The anonymous Dialog takes the theme from BaseFullScreenDialogFragment and sends the system
     * back press to finishOrDismiss instead of a plain cancel.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object : Dialog(requireContext(), theme) {
            override fun onBackPressed() {
                handleBackPressed()
            }
        }
    }

    private fun handleBackPressed() {
        finishOrDismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(R.layout.fragment_alert, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
        viewModel.release()
        // Dropping the binding here stops the destroyed view hierarchy from being held after the
        // view is gone.
        _binding = null
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // This forwards the event to the listener set through setOnDismissListener, after the
        // fragment's own dismiss handling.
        dismissListener?.onDismiss(dialog)
    }

    override fun onResume() {
        super.onResume()
        // showButton is null only when arguments are missing, so any fragment built by newInstance
        // gets this key listener.
        if (showButton != null) {
            dialog?.setOnKeyListener(::onDialogKey)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        _binding = AlertFragmentBinding.bind(view)
        populateViews()
        view.setOnKeyListener(::onViewKey)
        trackErrorPageView()
    }

    private fun onBackButtonClicked(view: View) = finishOrDismiss()

    /**
     * Both branches return false, so the key goes on to the dialog's normal handling. For back,
     * cancelling is switched off first when the button is hidden.
     */
    private fun onDialogKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Keep the dialog from being cancelled when no back button is shown
            if (showButton == false) {
                isCancelable = false
            }
            return false
        }
        return false
    }

    /**
     * Only the key-up of back is consumed, and it asks for exit confirmation instead of closing
     * the alert.
     */
    private fun onViewKey(view: View, keyCode: Int, event: KeyEvent): Boolean {
        var result = false
        if (event.action == KeyEvent.ACTION_UP) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                showExitConfirmation()
                result = true
            }
        }
        return result
    }

    /**
     * Clearing earlier observers keeps repeated calls from stacking callbacks. The direct call
     * seeds the controls from the current network state before the view model emits anything.
     */
    private fun observeViewModel() {
        viewModel.controlsEnabled.run {
            clearObservers(viewLifecycleOwner)
            observeChanges(viewLifecycleOwner, ::applyControlsEnabled)
        }
        setControlsEnabled(DeviceUtils.isNetworkAvailable(context))
    }

    private fun applyControlsEnabled(controlsEnabled: Boolean) {
        setControlsEnabled(controlsEnabled)
    }

    private fun setControlsEnabled(enable: Boolean) {
        setViewsEnabled(listOf(binding.title, binding.msg, binding.code, binding.help, binding.linkMsg), enable)
    }

    private fun trackErrorPageView() {
        // The load time is kept so that trackBackClick can later report the same value.
        contentLoadTime = screenLoadTimer.getContentLoadTime()
        trackBrowseEvent(
            contentLoadTime,
            screenLoadTimer.getScreenPaintTime(),
            ComponentStyle.PLAYER_ERROR_PAGE.value,
        )
    }

    private fun populateViews() {
        binding.title.text = linkMessage?.let { getString(it) }
        with(binding.msg) {
            text = infoMessage?.let { getString(it) } ?: ""
            visibility = if (hasValue(infoMessage)) View.VISIBLE else View.GONE
        }
        binding.backBtn.text = buttonText?.let { getString(it) }
        // Only an explicit false hides the button, while null from missing arguments still shows
        // it.
        binding.backBtn.visibility = when (showButton) {
            false -> {
                View.GONE
            }
            else -> View.VISIBLE
        }
        // This runs only when the flag is true. The help text becomes the configured help URL when
        // one exists, and otherwise keeps the layout's own text.
        errorModalMessage?.takeIf { it }?.also {
            binding.linkMsg.visibility = View.VISIBLE
            binding.help.visibility = View.VISIBLE

            useCase.getConfig()?.urls?.helpUrl?.let { url ->
                binding.help.text = url
            }
        }

        // When showErrorCode is not true, the code view keeps its layout defaults. Otherwise an
        // infoErrCode of 42 gives the err_code string formatted with 42, and the view is shown
        // only if ErrorCodeUtils.shouldShowErrorCode(42) returns true.
        binding.code.takeIf { showErrorCode == true }?.also {
            binding.code.text = infoErrCode?.let {
                binding.code.context.getString(
                    R.string.err_code,
                    it,
                )
            } ?: ""
            binding.code.visibility = when {
                infoErrCode?.let { ErrorCodeUtils.shouldShowErrorCode(it) } == true -> View.VISIBLE
                else -> View.GONE
            }
        }

        // The root requests focus so that the key listener set in onViewCreated can get key
        // events.
        binding.root.requestFocus()
        setBackButtonListener()
        observeViewModel()
    }

    fun setBackButtonListener() {
        binding.backBtn.setOnClickListener {
            onBackButtonClicked(it)
        }
    }

    /**
     * The back click is recorded before leaving. A fragment opened from a deep link closes its
     * whole activity, and any other closes only this dialog.
     */
    fun finishOrDismiss() {
        trackBackClick()
        if (fromDeepLink == true) {
            activity?.finish()
        } else {
            dismiss()
        }
    }

    fun setOnDismissListener(listener: DialogInterface.OnDismissListener?) {
        dismissListener = listener
    }

    fun showExitConfirmation() {
        val fragment = ExitConfirmationFragment.newInstance(
            message = getString(R.string.are_you_sure_you_want_to_exit),
            positiveBtn = R.string.exit,
            negativeBtn = R.string.cancel,
            asError = true,
        )
        // When there is no activity, nothing is shown.
        activity?.supportFragmentManager?.let { fragment.show(it, fragment.tag) }
    }

    fun trackBrowseEvent(
        plcyLdTime: Long,
        scnPntTime: Long,
        screenName: String,
    ) {
        eventTracker.track(BrowseEvent(screenName, plcyLdTime, scnPntTime))
    }

    fun trackBackClick() {
        // The screen name is read before the click event is tracked. If it is present, a browse
        // event for that screen follows, using the stored contentLoadTime and a fresh paint time.
        val screen = eventTracker.screenContext.screenName
        eventTracker.track(
            ClickEvent(
                element = ClickElement.BACKBUTTON.value,
                isContextClick = true,
            ),
        )
        screen?.also {
            trackBrowseEvent(contentLoadTime, screenLoadTimer.getScreenPaintTime(), it)
        }
    }

    /**
     * The defaults give an error modal with the standard back button text, a visible button and a
     * visible error code, not opened from a deep link.
     */
    data class AlertFragmentParams(
        @StringRes
        val linkMessage: Int? = null,
        @StringRes
        val infoMessage: Int? = null,
        @StringRes
        val backButtonText: Int = R.string.back_button_text,
        val infoErrorCode: Int? = null,
        val isErrorModal: Boolean = true,
        val showButton: Boolean = true,
        val showErrorCode: Boolean = true,
        val fromDeeplink: Boolean = false,
    )

    companion object {

        private const val KEY_LINK_MESSAGE = "key_link_message"
        private const val KEY_INFO_MESSAGE = "key_info_message"
        private const val KEY_INFO_ERR_CODE = "key_info_err_code"
        private const val KEY_BUTTON_TEXT = "key_button_text"
        private const val KEY_ERROR_MODAL_MESSAGE = "error_modal_message"
        private const val KEY_SHOW_BUTTON = "show_button"
        private const val KEY_SHOW_ERROR_CODE = "show_error_code"
        private const val KEY_FROM_DEEP_LINK = "from_deep_link"

        /**
         * Null fields are left out of the bundle. The link and info messages then read back as
         * null, but a missing infoErrorCode reads back as 0 through getInt.
         */
        fun newInstance(
            params: AlertFragmentParams,
        ): AlertFragment {
            val bundle = Bundle()
            val alertFragment = AlertFragment()
            params.linkMessage?.let { bundle.putInt(KEY_LINK_MESSAGE, it) }
            params.infoMessage?.let { bundle.putInt(KEY_INFO_MESSAGE, it) }
            params.infoErrorCode?.let { bundle.putInt(KEY_INFO_ERR_CODE, it) }
            bundle.putInt(KEY_BUTTON_TEXT, params.backButtonText)
            bundle.putBoolean(KEY_ERROR_MODAL_MESSAGE, params.isErrorModal)
            bundle.putBoolean(KEY_SHOW_BUTTON, params.showButton)
            bundle.putBoolean(KEY_SHOW_ERROR_CODE, params.showErrorCode)

            bundle.putBoolean(KEY_FROM_DEEP_LINK, params.fromDeeplink)
            alertFragment.arguments = bundle

            return alertFragment
        }
    }
}

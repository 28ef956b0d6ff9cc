/*
 * Shows the TV player's error screen. It is an ErrorView subclass, and its showError picks the
 * title, message, error-code line and button setup for each error code. Along the way it records a
 * screen-load browse event and an analytics error event, then applies accessibility state.
 * setupButtonClickListener attaches click handlers per code. Each handler records a click, then
 * either finishes the host activity, starts the link-TV-provider callback, or falls back to
 * performAction. Dependencies come from Koin. The binding is created in onFinishInflate, so any
 * method that touches views needs inflation to be finished first.
 */
package com.veltavo.tve.ui.components.views

import android.app.Instrumentation
import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.veltavo.android.events.utils.ScreenLoadTimer
import com.veltavo.common.ActivityFinder
import com.veltavo.errors.ErrorView
import com.veltavo.luna.features.callback.CallbackHandler
import com.veltavo.tve.databinding.PlayerErrorViewBinding
import com.veltavo.tve.domain.usecases.GetConfigUseCase
import com.veltavo.tve.domain.usecases.GetUserLoginStateUseCase
import com.veltavo.tve.eventmanager.componenteventtriggers.ErrorEvent
import com.veltavo.tve.eventmanager.componenteventtriggers.ErrorEventTracker
import com.veltavo.tve.eventtracker.EventTracker
import com.veltavo.tve.eventtracker.browse.model.BrowseEvent
import com.veltavo.tve.eventtracker.click.model.ClickEvent
import com.veltavo.tve.television.presentation.viewmodels.AccessibilityViewModel
import com.veltavo.tve.ui.components.utils.ClickElement
import com.veltavo.tve.ui.components.utils.ComponentStyle
import com.veltavo.tve.ui.components.utils.ErrorPostfixType
import com.veltavo.tve.utils.DeviceUtils
import com.travelchannel.watcher.R
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber
import java.util.concurrent.TimeUnit

class TVPlayerErrorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ErrorView(context, attrs, defStyleAttr),
    LifecycleEventObserver,
    KoinComponent {

    /**
     * Koin `by inject()` resolves each dependency lazily, on first access, not at construction.
     */
    private val getConfigUseCase: GetConfigUseCase by inject()
    private val accessibilityViewModel: AccessibilityViewModel by inject()
    private val getUserLoginStateUseCase: GetUserLoginStateUseCase by inject()
    private val callbackHandler: CallbackHandler by inject()
    private val eventManager: EventTracker by inject()
    private val errorEventTracker: ErrorEventTracker by inject()
    /**
     * Assigned in onFinishInflate; reading it before then throws
     * UninitializedPropertyAccessException, and showError, setupButtonClickListener and the report
     * helpers all read it.
     */
    lateinit var binding: PlayerErrorViewBinding
    /**
     * Stays 0 until inflation, then is captured once and reused by every screen-load event from
     * showError and trackClickEvent.
     */
    private var contentLoadTime: Long = 0
    private val screenLoadTimer by lazy { ScreenLoadTimer() }
    /**
     * Kept as one instance, so each observeAccessibilityState call passes the same observer
     * object.
     */
    private val accessibilityObserver = Observer<Boolean> { setAccessibilityViewState(it) }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Must come before loadHelpUrl, which writes into binding.needHelpLinkTxt.
        binding = PlayerErrorViewBinding.bind(this)
        loadHelpUrl()
        captureContentLoadTime()
    }

    private fun captureContentLoadTime() {
        // Read once here; later screen-load events reuse this value and only fetch a fresh paint
        // time.
        contentLoadTime = screenLoadTimer.getContentLoadTime()
    }

    private fun setAccessibilityCTAFocus(accessibilityEnabled: Boolean) {
        // When accessibility is off, focus is left wherever the button setup put it.
        if (accessibilityEnabled) {
            binding.txtNeedHelp.requestFocus()

            // Sends a D-pad up key press after a short delay
            Observable.just(Unit)
                .delay(500L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .subscribe {
                    // sendKeyDownUpSync blocks until the event is handled, which is why the
                    // emission is moved off the main thread onto the io scheduler.
                    try {
                        // Fires 500 ms after txtNeedHelp took focus, so the up key goes to
                        // whatever holds focus at that moment.
                        Instrumentation().sendKeyDownUpSync(KeyEvent.KEYCODE_DPAD_UP)
                    } catch (e: InterruptedException) {
                        // Only interruption is caught and logged here.
                        Timber.e(e)
                    }
                }
        }
    }

    private fun setAccessibilityViewState(enable: Boolean) {
        // These five text views are switched together, so the accessibility setting covers every
        // text part of the screen.
        val textViews = listOf(
            binding.errorMessage,
            binding.errorTitle,
            binding.errorCodeText,
            binding.needHelpLinkTxt,
            binding.txtNeedHelp
        )
        accessibilityViewModel.setViewsAccessibility(textViews, enable)
        setAccessibilityCTAFocus(enable)
    }

    /**
     * Like most report* helpers, it only resolves strings and forwards them to reportError without
     * touching the layout.
     */
    fun reportConcurrentStreamsError(errorCode: String) {
        context.getString(R.string.player_error_concurrent_streams_title).also { errorName ->
            context.getString(R.string.player_error_concurrent_streams_message).also { errorMessage ->
                reportError(errorCode, errorName, errorMessage, ErrorPostfixType.CONCURRENTSTREAMLIMIT)
            }
        }
    }

    fun reportNetworkError(errorCode: String) {
        context.getString(R.string.player_network_error_title).also { errorName ->
            context.getString(R.string.player_network_error_message).also { errorMessage ->
                reportError(errorCode, errorName, errorMessage, ErrorPostfixType.NETWORKCONNECTION)
            }
        }
    }

    fun reportNonEntitledError(errorCode: String) {
        // Unlike the other report helpers, this one also fills the title and message and
        // configures the action button.
        setTitle(R.string.player_error_not_found_title)
        setErrorMessage(R.string.player_non_entitled_video_error_message)

        with(binding.btnErrorAction) {
            text = context.getString(R.string.link_tv_provider_errorview)
            // The link-provider button shows only for logged-in users. For example, a signed-out
            // user seeing "10000" gets no action button, just the back button.
            visibility = (if (isUserLoggedIn()) View.VISIBLE else View.GONE)
        }

        reportError(
            errorCode,
            context.getString(R.string.player_error_not_found_title),
            context.getString(R.string.player_non_entitled_video_error_message),
            ErrorPostfixType.AUTHORIZATION
        )
    }

    /**
     * Geo blocking is reported with the NETWORKCONNECTION postfix, the same one used by
     * reportNetworkError.
     */
    fun reportGeoBlockingError(errorCode: String) {
        context.getString(R.string.geo_blocking_message).also { errorName ->
            context.getString(R.string.player_error_geo_blocking_message).also { errorMessage ->
                reportError(errorCode, errorName, errorMessage, ErrorPostfixType.NETWORKCONNECTION)
            }
        }
    }

    fun reportAuthenticationError(errorCode: String) {
        context.getString(R.string.player_error_not_found_title).also { errorName ->
            context.getString(R.string.not_part_of_your_package_message).also { errorMessage ->
                reportError(errorCode, errorName, errorMessage, ErrorPostfixType.AUTHENTICATION)
            }
        }
    }

    fun reportPlaybackNotFoundError(errorCode: String) {
        with(context) {
            reportError(
                errorCode,
                getString(R.string.player_error_not_found_title),
                getString(R.string.player_error_not_found),
                ErrorPostfixType.PLAYBACK
            )
        }
    }

    fun reportGenericPlaybackError(errorCode: String) {
        context.getString(R.string.player_error_title).also { errorName ->
            context.getString(R.string.player_error_generic).also { errorMessage ->
                reportError(errorCode, errorName, errorMessage, ErrorPostfixType.PLAYBACK)
            }
        }
    }

    /**
     * Wraps the four values in one ErrorEvent and hands it to errorEventTracker; nothing on screen
     * changes.
     */
    fun reportError(
        errorCode: String,
        errorName: String,
        errorMessage: String,
        postfixType: ErrorPostfixType
    ) {
        errorEventTracker.track(
            ErrorEvent(
                errorCode,
                errorName,
                errorMessage,
                postfixType
            )
        )
    }

    override fun showError(showButton: Boolean, errorCode: String) {
        // The screen load is recorded before any branch runs, so every error code produces one
        // browse event under the player error page name.
        trackScreenLoad(
            contentLoadTime,
            screenLoadTimer.getScreenPaintTime(),
            ComponentStyle.PLAYER_ERROR_PAGE.value
        )
        // Each branch passes its own button flag to super.showError and sets the matching UI. For
        // example, "10004" shows the button, the concurrent-streams title and message, the code
        // line and an OK label, then reports CONCURRENTSTREAMLIMIT.
        when (errorCode) {
            "not.found" -> {
                super.showError(false, errorCode)
                setTitle(R.string.player_error_not_found_title)
                showErrorCode(errorCode)
                reportPlaybackNotFoundError(errorCode)
            }
            "network.error" -> {
                // The network case hides the title and shows only the message, the code line and
                // an OK button.
                with(binding.errorTitle) {
                    visibility = View.GONE
                }
                super.showError(true, errorCode)
                setErrorMessage(R.string.player_network_error_message)
                showErrorCode(errorCode)
                setButtonText(R.string.ok_button_text)
                reportNetworkError(errorCode)
            }
            "10001", "access.denied.geoblocked" -> {
                super.showError(false, errorCode)
                setTitle(R.string.geo_blocking_message)
                showErrorCode(errorCode)
                reportGeoBlockingError(errorCode)
            }
            "10000" -> {
                // The button flag follows login state; reportNonEntitledError then fills the text
                // and visibility.
                super.showError(isUserLoggedIn(), errorCode)
                reportNonEntitledError(errorCode)
                // The back button requests focus here, and nothing in reportNonEntitledError
                // requests it afterwards.
                setBackButton(R.string.back_button_text)
            }
            "10004", "concurrentstreams.exceeded" -> {
                super.showError(true, errorCode)
                setTitle(R.string.player_error_concurrent_streams_title)
                setErrorMessage(R.string.player_error_concurrent_streams_message)
                showErrorCode(errorCode)
                setButtonText(R.string.ok_button_text)
                reportConcurrentStreamsError(errorCode)
            }
            "access.denied.missingpackage" -> {
                super.showError(true, errorCode)
                setTitle(R.string.not_part_of_your_package_message)
                showErrorCode(errorCode)
                setButtonText(R.string.back_button_text)
                reportAuthenticationError(errorCode)
            }
            else -> {
                // Unrecognised codes get no title from this class, only the generic message and a
                // try-again label.
                super.showError(true, errorCode)
                setErrorMessage(R.string.player_error_generic)
                setButtonText(R.string.try_again)
                reportGenericPlaybackError(errorCode)
            }
        }
        // Runs after the views are filled in. When accessibility is on, focus moves to
        // txtNeedHelp, taking it from the button that requested focus earlier.
        observeAccessibilityState()
    }

    private fun setBackButton(buttonText: Int) {
        with(binding.btnBack) {
            text = context.getString(buttonText)
            visibility = View.VISIBLE
            requestFocus()
            setOnClickListener {
                trackClickEvent(ClickElement.BACKBUTTON.value)
                // If no activity can be found from the context, the click is still tracked but
                // nothing closes.
                ActivityFinder.findActivity(context)?.finish()
            }
        }
    }

    /**
     * Codes not listed, including the geo-blocking ones, map to NONE. For example, "10004" maps to
     * OK and "10000" to LINK_TV_PROVIDER.
     */
    fun mapErrorToButtonType(errorCode: String): String {
        when (errorCode) {
            "not.found" -> return ClickElement.NONE.value
            "network.error" -> return ClickElement.OK.value
            "concurrentstreams.exceeded" -> return ClickElement.OK.value
            "10004" -> return ClickElement.OK.value
            "access.denied.missingpackage" -> return ClickElement.BACKBUTTON.value
            "10000" -> return ClickElement.LINK_TV_PROVIDER.value
            else -> return ClickElement.NONE.value
        }
    }

    /**
     * These four codes close the host activity after tracking; "10000" depends on login state;
     * every other code goes through trackClickAndAct.
     */
    override fun setupButtonClickListener(errorCode: String) {
        when (errorCode) {
            "network.error",
            "concurrentstreams.exceeded",
            "10004",
            "access.denied.missingpackage" -> {
                with(binding.btnErrorAction) {
                    setOnClickListener {
                        trackClickEvent(mapErrorToButtonType(errorCode))
                        ActivityFinder.findActivity(context)?.finish()
                    }
                }
            }
            "10000" -> {
                // Login state is read when the listener is set up, not when the button is clicked.
                if (isUserLoggedIn()) {
                    binding.btnErrorAction.setOnClickListener {
                        trackClickEvent(mapErrorToButtonType(errorCode))
                        // Focus is blocked and the help views are hidden before the callback
                        // starts the provider-linking flow.
                        hideHelpViews()
                        dispatchCallback()
                    }
                } else {
                    trackClickAndAct(errorCode)
                }
            }
            else -> trackClickAndAct(errorCode)
        }
    }

    private fun trackClickAndAct(errorCode: String) {
        binding.btnErrorAction.setOnClickListener {
            trackClickEvent(mapErrorToButtonType(errorCode))
            // performAction comes from ErrorView; this class adds only the click tracking before
            // it.
            performAction()
        }
    }

    private fun setButtonText(buttonText: Int) {
        with(binding.btnErrorAction) {
            text = context.getString(buttonText)
            // Taking focus here makes the action button the D-pad default, unless accessibility
            // handling moves focus later.
            requestFocus()
        }
    }

    private fun setErrorMessage(message: Int) {
        with(binding.errorMessage) {
            visibility = View.VISIBLE
            text = context.getString(message)
        }
    }

    private fun setTitle(title: Int) {
        with(binding.errorTitle) {
            visibility = View.VISIBLE
            text = context.getString(title)
        }
    }

    fun isUserLoggedIn(): Boolean {
        return getUserLoginStateUseCase().isLoggedIn()
    }

    fun dispatchCallback() {
        callbackHandler.handle(
            context,
            com.veltavo.luna.presentation.viewmodel.CallbackAction.LinkTvProvider
        )
    }

    fun hideHelpViews() {
        // Blocks focus for every child of the root, and nothing in this class restores it.
        binding.root.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        with(binding.txtNeedHelp) {
            visibility = GONE
        }
        with(binding.needHelpLinkTxt) {
            visibility = GONE
        }
    }

    fun observeAccessibilityState() {
        // If the context does not resolve to a LifecycleOwner, no observer is attached, but the
        // current state is still applied once below.
        val lifecycleOwner = ActivityFinder.findActivity(context) as? LifecycleOwner
        if (lifecycleOwner != null) {
            accessibilityViewModel.accessibilityState().observe(lifecycleOwner, accessibilityObserver)
        }
        // Applies the device's current accessibility setting right away, whether or not an
        // observer was attached.
        setAccessibilityViewState(DeviceUtils.isAccessibilityEnabled(context))
    }

    fun loadHelpUrl() {
        // If the config, its urls or helpUrl is null, the link text keeps whatever the layout set.
        getConfigUseCase.getConfig().let { config ->
            config?.urls?.helpUrl?.let { appHelpUrl ->
                binding.needHelpLinkTxt.text = appHelpUrl
            }
        }
    }

    fun showErrorCode(errorCode: String) {
        with(binding.errorCodeText) {
            visibility = View.VISIBLE
            // The code is inserted into a format string, so the label around it comes from
            // resources.
            text = context.getString(R.string.player_error_code_format_tv, errorCode)
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // no-op
    }

    fun trackScreenLoad(contentLoadTime: Long, screenPaintTime: Long, screenName: String) {
        // contentLoadTime here is the parameter, which callers fill from the value captured at
        // inflation.
        eventManager.trackBrowseEvent(BrowseEvent(screenName, contentLoadTime, screenPaintTime))
    }

    fun trackClickEvent(value: String) {
        // The screen name is read before the click event is sent, and a null name skips the
        // follow-up screen-load event.
        val screenName: String? = eventManager.screenContext.screenName
        eventManager.trackClickEvent(
            ClickEvent(
                element = value,
                fromErrorPage = true
            )
        )

        screenName?.let {
            // Re-sends a screen-load event with the inflation-time content load and a fresh paint
            // time, under the current screen's name.
            trackScreenLoad(contentLoadTime, screenLoadTimer.getScreenPaintTime(), it)
        }
    }
}

/*
 * Shows the player's error screen for a given error code string and reports shown errors as
 * analytics events. There are two entry points. showErrorFromCode picks the title and message per
 * code and passes a button flag to BaseErrorView, without tracking anything. showErrorMessage
 * sends each code to one of the public show methods, which set the same texts and then call
 * trackError with a postfix type. setupButtonClickListener wires the single error button per code,
 * and the link-provider path reads the current login state from the injected use case.
 */
package com.veltavo.tve.ui.components.views.player

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.annotation.StringRes
import androidx.core.view.isVisible
import com.veltavo.common.getActivity
import com.veltavo.errors.BaseErrorView
import com.veltavo.luna.features.callback.CallbackHandler
import com.veltavo.luna.presentation.viewmodel.navigation.NavigationTargets
import com.veltavo.tve.databinding.PlayerErrorViewBinding
import com.veltavo.tve.domain.usecases.GetUserLoginStateUseCase
import com.veltavo.tve.eventmanager.componenteventtriggers.ErrorEventTracker
import com.veltavo.tve.eventmanager.componenteventtriggers.PlayerErrorEvent
import com.veltavo.tve.eventtracker.EventManager
import com.veltavo.tve.eventtracker.click.model.ClickEvent
import com.veltavo.tve.ui.components.utils.ClickAction
import com.veltavo.tve.ui.components.utils.ClickTarget
import com.veltavo.tve.ui.components.utils.ErrorPostfixType
import com.travelchannel.watcher.R
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * [BaseErrorView] for ATVE player errors that also reports each shown error to [ErrorEventTracker].
 */
class ATVEPlayerErrorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseErrorView(context, attrs, defStyleAttr), KoinComponent {

    /**
     * Lazy, so the binding is looked up among this view's children on first access; those child
     * views must already be attached to this view by then.
     */
    private val binding: PlayerErrorViewBinding by lazy {
        PlayerErrorViewBinding.bind(this)
    }

    /**
     * Koin's inject() is lazy, so each dependency is resolved on first use, and a missing
     * definition fails at that moment rather than at construction.
     */
    private val eventManager: EventManager by inject()
    private val getUserLoginStateUseCase: GetUserLoginStateUseCase by inject()
    private val callbackHandler: CallbackHandler by inject()
    private val errorEventTracker: ErrorEventTracker by inject()

    /**
     * Not-found and concurrent-stream codes make the button close the host activity; the safe call
     * means a click does nothing if getActivity() returns null.
     */
    override fun setupButtonClickListener(errorCode: String) {
        when (errorCode) {
            BACK_TO_EXPLORE, CONCURRENTSTREAM_LIMIT -> {
                binding.errorButton.apply {
                    setOnClickListener {
                        getActivity()?.finish()
                    }
                }
            }

            LINK_TV_PROVIDER -> {
                // Login state is read once, when the listener is set, not when the button is
                // clicked; logged-out users get the base class listener instead.
                if (isUserLoggedIn()) {
                    binding.errorButton.apply {
                        setOnClickListener {
                            trackLinkProviderClick()
                            // The click is tracked before navigating, so the event records the
                            // button text that was on screen.
                            callbackHandler.handle(
                                context,
                                NavigationTargets.PREMIUM_PRODUCT_DECISIONING
                            )
                        }
                    }
                } else {
                    super.setupButtonClickListener(errorCode)
                }
            }

            else -> {
                super.setupButtonClickListener(errorCode)
            }
        }
    }

    /**
     * Only the default branch honours showButton; the other branches pass a fixed flag or, for the
     * link-provider code, the login state.
     */
    override fun showErrorFromCode(showButton: Boolean, errorCode: String) {
        when (errorCode) {
            BACK_TO_EXPLORE -> {
                super.showErrorFromCode(false, errorCode)
                setTitle(R.string.player_error_not_found_title)
                setErrorMessage(R.string.player_error_not_found)
            }

            LINK_TV_PROVIDER -> {
                super.showErrorFromCode(isUserLoggedIn(), errorCode)
                setTitle(R.string.player_error_not_found_title)
                setErrorMessage(R.string.player_non_entitled_video_error_message)
                // Visibility is set again after the super call, so this view's login-based choice
                // is what ends up on screen for the button.
                binding.errorButton.apply {
                    text = context.getString(R.string.link_tv_provider)
                    visibility = if (isUserLoggedIn()) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                }
            }

            // Player error codes that are shown as network errors
            NETWORK_ERROR,
            "11000",
            "30004" -> {
                super.showErrorFromCode(false, errorCode)
                setTitle(R.string.player_network_error_title)
                setErrorMessage(R.string.player_network_error_message)
            }

            // Unlike the other branches, this one does not call super.showErrorFromCode;
            // setButtonText makes the button visible and gives it focus.
            CONCURRENTSTREAM_LIMIT -> {
                setTitle(R.string.player_error_concurrent_streams_title)
                setErrorMessage(R.string.player_error_concurrent_streams_message)
                setButtonText(R.string.ok_button_text)
            }

            ACCESS_DENIED_MISSINGPACKAGE -> {
                super.showErrorFromCode(false, errorCode)
                setTitle(R.string.player_error_not_found_title)
                setErrorMessage(R.string.player_error_login_message)
            }

            // Only the title is set here; the message view is not touched by this branch.
            ACCESS_DENIED_GEOBLOCKED -> {
                super.showErrorFromCode(false, errorCode)
                setTitle(R.string.player_error_geo_blocking_message)
            }

            else -> {
                super.showErrorFromCode(showButton, errorCode)
                setTitle(R.string.player_error_title)
                setErrorMessage(R.string.player_error_generic)
            }
        }
    }

    /**
     * The message argument is not used; the code alone picks the show method, with the same keys
     * as showErrorFromCode.
     */
    override fun showErrorMessage(message: String, errorCode: String) {
        when (errorCode) {
            BACK_TO_EXPLORE -> showNotFoundError(errorCode)
            LINK_TV_PROVIDER -> showNonEntitledError(errorCode)
            NETWORK_ERROR,
            "11000",
            "30004" -> showNetworkError(errorCode)
            CONCURRENTSTREAM_LIMIT -> showConcurrentStreamsError(errorCode)
            ACCESS_DENIED_MISSINGPACKAGE -> showAuthenticationError(errorCode)
            ACCESS_DENIED_GEOBLOCKED -> showGeoBlockedError(errorCode)
            else -> showGenericError(errorCode)
        }
    }

    /**
     * Each show method resolves the same string IDs twice, once for the views and once as plain
     * strings, so the tracked title and message match what is displayed.
     */
    fun showNotFoundError(errorCode: String) {
        setTitle(R.string.player_error_not_found_title)
        setErrorMessage(R.string.player_error_not_found)
        val title = context.getString(R.string.player_error_not_found_title)
        val message = context.getString(R.string.player_error_not_found)
        trackError(errorCode, title, message, ErrorPostfixType.PLAYBACK)
    }

    /**
     * Uses link_tv_provider_errorview for the button text, while showErrorFromCode uses
     * link_tv_provider; the event is tracked as AUTHORIZATION.
     */
    fun showNonEntitledError(errorCode: String) {
        setTitle(R.string.player_error_not_found_title)
        setErrorMessage(R.string.player_non_entitled_video_error_message)
        binding.errorButton.apply {
            text = context.getString(R.string.link_tv_provider_errorview)
            visibility = if (isUserLoggedIn()) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
        val title = context.getString(R.string.player_error_not_found_title)
        val message = context.getString(R.string.player_non_entitled_video_error_message)
        trackError(errorCode, title, message, ErrorPostfixType.AUTHORIZATION)
    }

    /**
     * This is the only show method that hides the back button.
     */
    fun showNetworkError(errorCode: String) {
        binding.errorBackButton.isVisible = false
        setTitle(R.string.player_network_error_title)
        setErrorMessage(R.string.player_network_error_message)
        val title = context.getString(R.string.player_network_error_title)
        val message = context.getString(R.string.player_network_error_message)
        trackError(errorCode, title, message, ErrorPostfixType.NETWORKCONNECTION)
    }

    fun showConcurrentStreamsError(errorCode: String) {
        setTitle(R.string.player_error_concurrent_streams_title)
        setErrorMessage(R.string.player_error_concurrent_streams_message)
        setButtonText(R.string.ok_button_text)
        val title = context.getString(R.string.player_error_concurrent_streams_title)
        val message = context.getString(R.string.player_error_concurrent_streams_message)
        trackError(errorCode, title, message, ErrorPostfixType.CONCURRENTSTREAMLIMIT)
    }

    fun showAuthenticationError(errorCode: String) {
        setTitle(R.string.player_error_not_found_title)
        setErrorMessage(R.string.player_error_login_message)
        val title = context.getString(R.string.player_error_not_found_title)
        val message = context.getString(R.string.player_error_login_message)
        trackError(errorCode, title, message, ErrorPostfixType.AUTHENTICATION)
    }

    /**
     * The event's name and message both come from the one geo-blocking string, and the event is
     * tagged NETWORKCONNECTION.
     */
    fun showGeoBlockedError(errorCode: String) {
        setTitle(R.string.player_error_geo_blocking_message)
        val title = context.getString(R.string.player_error_geo_blocking_message)
        val message = context.getString(R.string.player_error_geo_blocking_message)
        trackError(errorCode, title, message, ErrorPostfixType.NETWORKCONNECTION)
    }

    fun showGenericError(errorCode: String) {
        setTitle(R.string.player_error_title)
        setErrorMessage(R.string.player_error_generic)
        val title = context.getString(R.string.player_error_title)
        val message = context.getString(R.string.player_error_generic)
        trackError(errorCode, title, message, ErrorPostfixType.PLAYBACK)
    }

    /**
     * Also moves focus to the button, so it becomes the focused control while the error is shown.
     */
    private fun setButtonText(@StringRes buttonText: Int) {
        binding.errorButton.apply {
            visibility = View.VISIBLE
            text = context.getString(buttonText)
            requestFocus()
        }
    }

    /**
     * A null ID sets the title text to null, clearing it; every caller in this class passes a
     * non-null ID.
     */
    private fun setTitle(@StringRes title: Int?) {
        binding.errorTitle.text = title?.let { context.getString(it) }
    }

    private fun setErrorMessage(@StringRes message: Int) {
        binding.errorMessage.apply {
            text = context.getString(message)
        }
    }

    /**
     * Calls the use case on every check, with no caching; showNonEntitledError calls it once, and
     * the LINK_TV_PROVIDER branch of showErrorFromCode calls it twice.
     */
    fun isUserLoggedIn(): Boolean = getUserLoginStateUseCase().isLoggedIn

    /**
     * Bundles the four values into a PlayerErrorEvent and hands it to the tracker through its
     * invoke operator.
     */
    fun trackError(
        errorCode: String,
        errorName: String,
        errorMessage: String,
        postfixType: ErrorPostfixType
    ) {
        errorEventTracker(
            PlayerErrorEvent(
                errorCode,
                errorName,
                errorMessage,
                postfixType
            )
        )
    }

    /**
     * targetText is read from the button when it is clicked, so it reflects whichever
     * link-provider text the last show call set.
     */
    private fun trackLinkProviderClick() {
        eventManager(
            ClickEvent(
                target = ClickTarget.LINK_TV_PROVIDER.eventName,
                targetText = binding.errorButton.text.toString(),
                action = ClickAction.LOGIN.eventName
            )
        )
    }

    /**
     * Codes are matched by exact, case-sensitive string equality in the when branches; any other
     * code falls through to the generic error.
     */
    companion object {
        private const val BACK_TO_EXPLORE = "not.found"
        private const val LINK_TV_PROVIDER = "10000"
        private const val NETWORK_ERROR = "network.error"
        private const val CONCURRENTSTREAM_LIMIT = "concurrentstreams.exceeded"
        private const val ACCESS_DENIED_MISSINGPACKAGE = "access.denied.missingpackage"
        private const val ACCESS_DENIED_GEOBLOCKED = "access.denied.geoblocked"
    }
}

/*
 * Shows a full-screen sign-in success dialog that runs the SignedIn use case and records a browse
 * screen-load event once its view exists. It then closes in one of two ways: releasing the back
 * key or a delayed timer. Either way it first gives the target fragment a result under request
 * code 100. The overridden dismiss chooses how the close is carried out.
 */
package com.veltavo.tve.presentation.fragments

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.veltavo.android.events.utils.ScreenLoadTimer
import com.veltavo.tve.domain.usecases.UseCaseEvent
import com.veltavo.tve.domain.usecases.TrackEventUseCase
import com.veltavo.tve.eventtracker.EventTracker
import com.veltavo.tve.eventtracker.browse.model.BrowseEvent
import com.veltavo.tve.presentation.ScreenStateHolder
import com.veltavo.tve.ui.components.utils.ComponentStyle
import com.travelchannel.watcher.R
import timber.log.Timber

/**
 * Tells the user that sign-in succeeded and dismisses itself after a short delay.
 */
class SignInSuccessFragment : BaseFullScreenDialogFragment() {

    /**
     * Created on first read in onCreateView, where content load timing starts; trackScreenLoad
     * reads it later.
     */
    private val screenLoadTimer: ScreenLoadTimer by lazy(ScreenLoadTimerLazyProvider)

    private val eventTracker: EventTracker by lazy(SignInEventTrackerProvider(this, null, null))

    val useCase: TrackEventUseCase by lazy(SignInUseCaseProvider(this, null, null))

    companion object {
        @JvmStatic
        fun create() = SignInSuccessFragment()

        // Consumes only the release of the back key, returning true so the dialog does no further
        // handling; the press and every other key return false.
        fun onBackKey(fragment: SignInSuccessFragment, dialogInterface: DialogInterface, keyCode: Int, keyEvent: KeyEvent) = when {
            (keyEvent.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) -> {
                fragment.closeWithResult()
                true
            }
            else -> false
        }
    }

    private fun closeWithResult() {
        // The target sees request code 100 with RESULT_CANCELED here; the timed close then sends
        // nothing.
        targetFragment?.onActivityResult(100, Activity.RESULT_CANCELED, null)
        dismiss()
    }

    private fun trackScreenLoad() {
        val contentLoadTime = screenLoadTimer.getContentLoadTime()
        screenLoadTimer.setScreenPaintStartTimestamp()
        val screenPaintTime = screenLoadTimer.getScreenPaintTime()
        eventTracker.trackBrowseEvent(
            BrowseEvent(
                screenName = ComponentStyle.SIGNINSUCCESS.screenName,
                contentLoadTime = contentLoadTime,
                screenPaintTime = screenPaintTime,
            )
        )
    }

    fun executeUseCase() {
        useCase.execute(UseCaseEvent.SignedIn)
    }

    fun scheduleAutoDismiss() {
        // Closes with RESULT_OK 3000 ms after the view is created, unless back has already closed
        // the dialog.
        ScreenStateHolder().runDelayed(3000L) {
            // Once the fragment has been removed, isAdded is false, so a late timer sends no
            // second result and skips dismiss.
            if (!isAdded) return@runDelayed
            targetFragment?.onActivityResult(100, Activity.RESULT_OK, null)
            dismiss()
        }
    }

    /**
     * While the dialog shows, dismissAllowingStateLoss lets the close proceed even after state is
     * saved; otherwise any exception from plain dismiss is logged and swallowed.
     */
    override fun dismiss() {
        if (dialog?.isShowing == true) {
            super.dismissAllowingStateLoss()
        } else {
            try {
                super.dismiss()
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // With cancelable false, outside touches and the default back handling do not close the
        // dialog, leaving onBackKey and the timer as the close paths.
        isCancelable = false
        screenLoadTimer.setContentLoadStartTimestamp()
        return inflater.inflate(R.layout.fragment_sign_in_success, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order: the use case runs and the 3000 ms timer starts here, focus moves to the view, the
        // key listener is attached, and the screen-load event is tracked last.
        executeUseCase()
        scheduleAutoDismiss()
        view.requestFocus()
        dialog?.setOnKeyListener { dialogInterface, keyCode, keyEvent ->
            onBackKey(this, dialogInterface, keyCode, keyEvent)
        }
        trackScreenLoad()
    }
}

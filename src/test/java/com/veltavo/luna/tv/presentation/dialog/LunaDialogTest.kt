/*
 * Builds LunaDialogActivity from BaseDialogActivity.newIntent under Robolectric and checks its
 * guided-step actions and how it reports the result back. A click on an action sets the matching
 * result code and finishes the activity. Back finishes the dialog with RESULT_CANCELED only when
 * backCancelable is true.
 */
package com.veltavo.luna.tv.presentation.dialog

import android.app.Activity
import androidx.leanback.app.GuidedStepSupportFragment
import com.travelchannel.watcher.R
import com.veltavo.luna.presentation.dialog.BaseDialogActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LunaDialogTest {
    @After
    fun tearDown() = stopKoin()

    private fun dialog(backCancelable: Boolean = true): LunaDialogActivity {
        // Message, positive and negative button texts come from string resources; the null
        // argument is left unset.
        val intent = BaseDialogActivity.newIntent(
            RuntimeEnvironment.getApplication(), LunaDialogActivity::class.java,
            R.string.splash_error_message, null, R.string.retry, R.string.exit_button_title,
            backCancelable = backCancelable,
        )
        return Robolectric.buildActivity(LunaDialogActivity::class.java, intent).setup().get()
    }

    @Test
    fun `the dialog shows its buttons and a click answers the host`() {
        val activity = dialog()
        val fragment = GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(activity.supportFragmentManager)!!
        assertEquals(listOf("Try Again", "Exit"), fragment.actions.map { it.title.toString() })

        // Clicks the second action, Exit.
        fragment.onGuidedActionClicked(fragment.actions[1])
        // The negative button maps to RESULT_NEGATIVE.
        assertEquals(BaseDialogActivity.RESULT_NEGATIVE, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun `back cancels the dialog only when it is cancelable`() {
        val fixed = dialog(backCancelable = false)
        fixed.onBackPressed()
        // With backCancelable false, back leaves the activity running.
        assertTrue(!fixed.isFinishing)

        val cancelable = dialog()
        cancelable.onBackPressed()
        // A cancelable dialog closed with back reports RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelable).resultCode)
        assertTrue(cancelable.isFinishing)
    }
}

/*
 * Carries a dialog's settings in intent extras that newIntent writes and the getters read back.
 * Buttons and cancel only set the activity's result code; they do not close the activity.
 */
package com.veltavo.luna.presentation.dialog

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.annotation.StringRes
import androidx.fragment.app.FragmentActivity

/**
 * A dialog as an activity: the intent gives its title, message and up to three buttons; the
 * button chosen, or a cancel, comes back as the activity's result.
 */
abstract class BaseDialogActivity : FragmentActivity(), DialogListener {

    /**
     * Each getter returns null when its extra is absent, so a subclass can leave out that title,
     * message or button.
     */
    fun titleRes(): Int? = resId(EXTRA_TITLE)
    fun messageRes(): Int? = resId(EXTRA_MESSAGE)
    fun positiveButtonRes(): Int? = resId(EXTRA_POSITIVE)
    fun negativeButtonRes(): Int? = resId(EXTRA_NEGATIVE)
    fun neutralButtonRes(): Int? = resId(EXTRA_NEUTRAL)

    /**
     * With no extra present, back cancels the dialog.
     */
    fun isBackCancelable(): Boolean = intent.getBooleanExtra(EXTRA_BACK_CANCELABLE, true)

    /**
     * Sets RESULT_CANCELED only; finishing the activity, like for the buttons, is left to the
     * subclass.
     */
    fun cancelDialog() = setResult(Activity.RESULT_CANCELED)

    override fun onPositiveClicked() = setResult(RESULT_POSITIVE)
    override fun onNegativeClicked() = setResult(RESULT_NEGATIVE)
    override fun onNeutralClicked() = setResult(RESULT_NEUTRAL)

    /**
     * An absent extra reads as the default -1 and becomes null; a stored value of -1 would read as
     * absent too.
     */
    private fun resId(extra: String): Int? = intent.getIntExtra(extra, -1).takeIf { it != -1 }

    companion object {
        /**
         * RESULT_FIRST_USER is 1, so the buttons return 1, 2 and 3, apart from RESULT_OK (-1) and
         * RESULT_CANCELED (0).
         */
        const val RESULT_POSITIVE = Activity.RESULT_FIRST_USER
        const val RESULT_NEGATIVE = Activity.RESULT_FIRST_USER + 1
        const val RESULT_NEUTRAL = Activity.RESULT_FIRST_USER + 2

        private const val EXTRA_TITLE = "dialog.title"
        private const val EXTRA_MESSAGE = "dialog.message"
        private const val EXTRA_POSITIVE = "dialog.positive"
        private const val EXTRA_NEGATIVE = "dialog.negative"
        private const val EXTRA_NEUTRAL = "dialog.neutral"
        private const val EXTRA_BACK_CANCELABLE = "dialog.backCancelable"

        fun newIntent(
            context: Context,
            ofClass: Class<out BaseDialogActivity>,
            @StringRes title: Int?,
            @StringRes message: Int?,
            @StringRes positiveButton: Int?,
            @StringRes negativeButton: Int? = null,
            @StringRes neutralButton: Int? = null,
            backCancelable: Boolean = true,
        ): Intent = Intent(context, ofClass).apply {
            // Only non-null IDs are written, so the getters report the rest as absent.
            title?.let { putExtra(EXTRA_TITLE, it) }
            message?.let { putExtra(EXTRA_MESSAGE, it) }
            positiveButton?.let { putExtra(EXTRA_POSITIVE, it) }
            negativeButton?.let { putExtra(EXTRA_NEGATIVE, it) }
            neutralButton?.let { putExtra(EXTRA_NEUTRAL, it) }
            putExtra(EXTRA_BACK_CANCELABLE, backCancelable)
        }
    }
}

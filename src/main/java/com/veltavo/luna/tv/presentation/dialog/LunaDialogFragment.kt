/*
 * Packs up to five optional string resource ids into fragment arguments and reads them back
 * lazily, treating absent ones as null. It renders the title and message as leanback guidance and
 * each present button as a guided action. A click is forwarded to the host context, cast to
 * DialogListener in onAttach, and then all guided steps are finished. Because the listener is set
 * in onAttach, clicks can only be handled once the fragment is attached to a host.
 */
package com.veltavo.luna.tv.presentation.dialog

import android.content.Context
import android.os.Bundle
import androidx.annotation.StringRes
import androidx.leanback.app.GuidedStepSupportFragment
import androidx.leanback.widget.GuidanceStylist
import androidx.leanback.widget.GuidedAction
import com.veltavo.luna.presentation.dialog.DialogListener

class LunaDialogFragment : GuidedStepSupportFragment() {

    /**
     * Set in onAttach, so it is uninitialized until the fragment is attached to a host.
     */
    private lateinit var listener: DialogListener

    companion object {
        private const val KEY_TITLE = "keyTitle"
        private const val KEY_MESSAGE = "keyMessage"
        private const val KEY_POSITIVE_BUTTON = "keyPositiveButton"
        private const val KEY_NEGATIVE_BUTTON = "keyNegativeButton"
        private const val KEY_NEUTRAL_BUTTON = "keyNeutralButton"

        /**
         * These ids tag the actions built in onCreateActions() and are matched in
         * onGuidedActionClicked() to pick the listener
         * callback.
         */
        private const val ACTION_POSITIVE = 0L
        private const val ACTION_NEGATIVE = 1L
        private const val ACTION_NEUTRAL = 2L

        fun newInstance(
            @StringRes title: Int?,
            @StringRes message: Int?,
            @StringRes positiveButton: Int?,
            @StringRes negativeButton: Int?,
            @StringRes neutralButton: Int?
        ): GuidedStepSupportFragment =
            LunaDialogFragment().apply {
                // Only non-null ids are stored, so an absent key later reads back as null through
                // readArgumentResId.
                arguments = Bundle().apply {
                    title?.let { putInt(KEY_TITLE, title) }
                    message?.let { putInt(KEY_MESSAGE, message) }
                    positiveButton?.let { putInt(KEY_POSITIVE_BUTTON, positiveButton) }
                    negativeButton?.let { putInt(KEY_NEGATIVE_BUTTON, negativeButton) }
                    neutralButton?.let { putInt(KEY_NEUTRAL_BUTTON, neutralButton) }
                }
            }
    }

    /**
     * Evaluated on first use in onCreateGuidance or onCreateActions, after newInstance has set the
     * arguments.
     */
    private val titleRes by lazy {
        readArgumentResId(arguments, KEY_TITLE)
    }

    private val messageRes by lazy {
        readArgumentResId(arguments, KEY_MESSAGE)
    }

    private val positiveButtonRes by lazy {
        readArgumentResId(arguments, KEY_POSITIVE_BUTTON)
    }

    private val negativeButtonRes by lazy {
        readArgumentResId(arguments, KEY_NEGATIVE_BUTTON)
    }

    private val neutralButtonRes by lazy {
        readArgumentResId(arguments, KEY_NEUTRAL_BUTTON)
    }

    override fun onCreateGuidance(savedInstanceState: Bundle?): GuidanceStylist.Guidance {
        // A missing title or message becomes an empty string rather than leaving the guidance out.
        return GuidanceStylist.Guidance(
            titleRes?.let { getString(it) } ?: "",
            messageRes?.let { getString(it) } ?: "",
            "",
            null
        )
    }

    override fun onCreateActions(actions: MutableList<GuidedAction>, savedInstanceState: Bundle?) {
        // The order of these calls sets the on-screen order: positive, negative, then neutral. A
        // null id leaves that button out, so with no buttons the dialog shows no actions.
        positiveButtonRes?.let { addActionItem(actions, it, ACTION_POSITIVE) }
        negativeButtonRes?.let { addActionItem(actions, it, ACTION_NEGATIVE) }
        neutralButtonRes?.let { addActionItem(actions, it, ACTION_NEUTRAL) }
    }

    override fun onGuidedActionClicked(action: GuidedAction) {
        // An action id outside these three calls no listener method, but the dialog still closes.
        when (action.id) {
            ACTION_POSITIVE -> listener.onPositiveClicked()
            ACTION_NEGATIVE -> listener.onNegativeClicked()
            ACTION_NEUTRAL -> listener.onNeutralClicked()
        }
        finishGuidedStepSupportFragments()
    }

    override fun onAttach(context: Context) {
        // The host context must implement DialogListener, otherwise this cast throws
        // ClassCastException.
        listener = context as DialogListener
        super.onAttach(context)
    }

    private fun addActionItem(actions: MutableList<GuidedAction>, @StringRes label: Int, id: Long) {
        val action = GuidedAction.Builder(requireContext())
                .id(id)
                .title(getString(label))
                .build()
        actions.add(action)
    }

    /**
     * For example, a stored title of 5 returns 5, while an absent key reads as -1 and returns
     * null. A null bundle gives null, which is not -1, so it also returns null.
     */
    private fun readArgumentResId(bundle: Bundle?, name: String): Int? {
        // A missing argument reads as -1 and means no resource
        return bundle?.getInt(name, -1).let { resId ->
            if (resId == -1) null else resId
        }
    }
}

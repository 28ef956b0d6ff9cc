/*
 * A full-screen dialog that asks whether to exit. newInstance stores the message, the two buttons'
 * string resources and the error flag in the arguments, and onViewCreated reads them back, so they
 * survive the fragment being recreated. The positive button finishes every activity in this task's
 * affinity, while the negative one only dismisses the dialog.
 */
package com.veltavo.tve.presentation.fragments

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.annotation.StringRes
import com.travelchannel.watcher.R

/** Asks whether to leave the app: the positive button closes it, the negative one the question. */
class ExitConfirmationFragment : BaseFullScreenDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_exit_confirmation, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // requireArguments throws if the fragment was made without arguments, so instances come
        // through newInstance.
        val args = requireArguments()
        with(view.findViewById<TextView>(R.id.message)) {
            text = args.getString(KEY_MESSAGE)
            // Without the error flag the message keeps the layout's text colour; with it, the text
            // turns light red.
            if (args.getBoolean(KEY_AS_ERROR)) setTextColor(ERROR_COLOR)
        }
        with(view.findViewById<Button>(R.id.positiveButton)) {
            setText(args.getInt(KEY_POSITIVE))
            setOnClickListener { requireActivity().finishAffinity() }
        }
        with(view.findViewById<Button>(R.id.negativeButton)) {
            setText(args.getInt(KEY_NEGATIVE))
            setOnClickListener { dismiss() }
            // Focus starts on the negative button, so a D-pad confirm without moving dismisses the
            // dialog instead of exiting.
            requestFocus()
        }
    }

    companion object {
        private const val KEY_MESSAGE = "message"
        private const val KEY_POSITIVE = "positive_button"
        private const val KEY_NEGATIVE = "negative_button"
        private const val KEY_AS_ERROR = "as_error"
        private val ERROR_COLOR = Color.rgb(255, 138, 128)

        fun newInstance(message: String, @StringRes positiveBtn: Int, @StringRes negativeBtn: Int, asError: Boolean) =
            ExitConfirmationFragment().apply {
                arguments = Bundle().apply {
                    putString(KEY_MESSAGE, message)
                    putInt(KEY_POSITIVE, positiveBtn)
                    putInt(KEY_NEGATIVE, negativeBtn)
                    putBoolean(KEY_AS_ERROR, asError)
                }
            }
    }
}

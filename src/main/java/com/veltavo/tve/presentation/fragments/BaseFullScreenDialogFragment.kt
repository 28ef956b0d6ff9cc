/*
 * Gives every subclass the FullScreenDialog style as its dialog theme.
 */
package com.veltavo.tve.presentation.fragments

import androidx.fragment.app.DialogFragment
import com.travelchannel.watcher.R

open class BaseFullScreenDialogFragment : DialogFragment() {

    override fun getTheme() = R.style.FullScreenDialog
}

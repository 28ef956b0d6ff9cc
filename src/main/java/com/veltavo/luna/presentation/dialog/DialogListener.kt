package com.veltavo.luna.presentation.dialog

/** What a dialog's buttons call. */
interface DialogListener {
    fun onPositiveClicked()
    fun onNegativeClicked()
    fun onNeutralClicked()
}

/*
 * Shows a leanback guided-step dialog built from the base activity's title, message and button
 * resources, and closes it on back only when the base activity allows cancelling.
 */
package com.veltavo.luna.tv.presentation.dialog

import android.os.Bundle
import androidx.leanback.app.GuidedStepSupportFragment
import com.veltavo.luna.presentation.dialog.BaseDialogActivity

class LunaDialogActivity : BaseDialogActivity() {

    override fun onBackPressed() {
        if (isBackCancelable()) {
            cancelDialog()
            // This runs only after cancelDialog(), so a back press is swallowed entirely when
            // cancelling is not allowed.
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        GuidedStepSupportFragment.addAsRoot(
            this,
            LunaDialogFragment.newInstance(
                titleRes(),
                messageRes(),
                positiveButtonRes(),
                negativeButtonRes(),
                neutralButtonRes()
            ),
            android.R.id.content
        )
    }
}

package com.veltavo.errors

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.veltavo.common.ActivityFinder
import com.travelchannel.watcher.R

/**
 * A screen's error: shown with or without its action button, which retries when a retry is
 * given, else closes the screen. Subclasses fill in the texts for each error code.
 */
open class ErrorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    var retryListener: (() -> Unit)? = null

    open fun showError(showButton: Boolean, errorCode: String) {
        visibility = View.VISIBLE
        findViewById<View>(R.id.btnErrorAction).visibility = if (showButton) View.VISIBLE else View.GONE
        setupButtonClickListener(errorCode)
    }

    open fun setupButtonClickListener(errorCode: String) {
        findViewById<View>(R.id.btnErrorAction).setOnClickListener { performAction() }
    }

    protected fun performAction() {
        retryListener?.let {
            visibility = View.GONE
            it()
        } ?: ActivityFinder.findActivity(context)?.finish()
    }
}

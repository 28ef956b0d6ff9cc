package com.veltavo.tve.presentation.utils

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.travelchannel.watcher.R
import com.veltavo.luna.presentation.models.ErrorState

/** Makes a screen's error overlay: the error's message, and a retry that takes the overlay away. */
class ErrorOverlayHandler {
    fun createErrorView(container: ViewGroup, errorState: ErrorState, onRetry: () -> Unit): View {
        val view = LayoutInflater.from(container.context).inflate(R.layout.layout_error_overlay, container, false)
        view.findViewById<TextView>(R.id.errorMessage).text = (errorState as? ErrorState.Shown)?.message
        view.findViewById<View>(R.id.errorRetryButton).setOnClickListener {
            container.removeView(view)
            onRetry()
        }
        return view
    }
}

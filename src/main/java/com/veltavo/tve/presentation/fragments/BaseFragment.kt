package com.veltavo.tve.presentation.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.veltavo.android.events.utils.ScreenLoadTimer

/**
 * A screen with its view binding, which is valid from onCreateView to onDestroyView, and the timer
 * of its load, whose paint time runs from prepareScreen.
 */
abstract class BaseFragment<B : ViewBinding>(
    private val inflate: (LayoutInflater, ViewGroup?, Boolean) -> B,
) : TrackedFragment() {
    private var viewBinding: B? = null

    val binding: B get() = viewBinding!!

    val tracker: ScreenLoadTimer get() = screenLoadTimer

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflate(inflater, container, false).also { viewBinding = it }.root

    override fun onDestroyView() {
        super.onDestroyView()
        viewBinding = null
    }

    fun prepareScreen() = tracker.setScreenPaintStartTimestamp()
}

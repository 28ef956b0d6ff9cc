package com.veltavo.tve.television.presentation.viewmodels

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.view.View
import android.view.accessibility.AccessibilityManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * Whether a screen's controls are usable, which follows the device's network, and whether the
 * device's accessibility service is on, which decides what text views take focus.
 */
class AccessibilityViewModel(context: Context) : ViewModel() {
    private val connectivity = context.getSystemService(ConnectivityManager::class.java)
    private val accessibilityManager = context.getSystemService(AccessibilityManager::class.java)
    private val enabled = MutableLiveData<Boolean>()
    private val accessibility = MutableLiveData<Boolean>()
    private var networkWatched = false

    private val callback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) = enabled.postValue(true)

        override fun onLost(network: Network) = enabled.postValue(false)
    }
    private val accessibilityListener = AccessibilityManager.AccessibilityStateChangeListener { accessibility.postValue(it) }

    /** Watching the network starts on first read and ends on [release]. */
    val controlsEnabled: LiveData<Boolean>
        get() {
            if (!networkWatched) {
                connectivity.registerDefaultNetworkCallback(callback)
                networkWatched = true
            }
            return enabled
        }

    fun release() {
        if (networkWatched) connectivity.unregisterNetworkCallback(callback)
        networkWatched = false
    }

    fun accessibilityState(): LiveData<Boolean> = accessibility

    /** Text views take focus, to be read out, only while the accessibility service is on. */
    fun setViewsAccessibility(views: List<View>, enabled: Boolean) = views.forEach { it.isFocusable = enabled }

    fun start() {
        accessibilityManager.addAccessibilityStateChangeListener(accessibilityListener)
        accessibility.postValue(accessibilityManager.isEnabled)
    }

    fun stop() {
        accessibilityManager.removeAccessibilityStateChangeListener(accessibilityListener)
    }
}

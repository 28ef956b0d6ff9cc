package com.veltavo.tve.television.presentation.viewmodels

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** Whether a screen's controls are usable: they follow the device's network. */
class AccessibilityViewModel(context: Context) : ViewModel() {
    private val connectivity = context.getSystemService(ConnectivityManager::class.java)
    private val enabled = MutableLiveData<Boolean>()
    val controlsEnabled: LiveData<Boolean> get() = enabled

    private val callback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) = enabled.postValue(true)

        override fun onLost(network: Network) = enabled.postValue(false)
    }

    init {
        connectivity.registerDefaultNetworkCallback(callback)
    }

    fun release() {
        connectivity.unregisterNetworkCallback(callback)
    }
}

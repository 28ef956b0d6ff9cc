package com.veltavo.tve.presentation.views.toolbar

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.veltavo.luna.LunaClient

/**
 * The TV provider that the user is signed in with, as the headers show it: the provider's logo
 * where the app has one (a drawable of the provider's name), else the provider's name. With no
 * provider, neither shows.
 */
class ToolbarHandler(private val context: Context, private val lunaClient: LunaClient) {
    val modalProviderLogoVisibility = MutableLiveData<Boolean>()
    val providerNameVisibility = MutableLiveData<Boolean>()
    var lightProviderImageName: String? = null
        private set
    var darkProviderImageName: String? = null
        private set

    /** Reads the provider of the current session. */
    fun init() {
        val provider = lunaClient.sessionManager.session?.providerId
        lightProviderImageName = provider
        darkProviderImageName = provider
        val hasLogo = provider != null && context.resources.getIdentifier(provider, "drawable", context.packageName) != 0
        modalProviderLogoVisibility.value = hasLogo
        providerNameVisibility.value = provider != null && !hasLogo
    }
}

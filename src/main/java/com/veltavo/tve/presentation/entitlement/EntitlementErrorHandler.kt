package com.veltavo.tve.presentation.entitlement

import android.content.Context
import com.travelchannel.watcher.R
import com.veltavo.luna.LunaClient
import com.veltavo.luna.data.models.CollectionItem
import com.veltavo.luna.data.models.ComponentType
import com.veltavo.tve.extensions.showToast

/**
 * Lets a card's click through, unless its item is a live video and this device's TV provider link
 * has lapsed: then a toast asks the user to sign in again.
 */
class EntitlementErrorHandler(private val lunaClient: LunaClient) {
    fun checkEntitlementForBaseCard(context: Context, item: CollectionItem, onEntitled: () -> Unit) {
        val lapsed = lunaClient.sessionManager.session?.linkExpired == true
        if (lapsed && item.componentType() == ComponentType.ComponentTypeConstants.LIVE_VIDEO) {
            context.showToast(R.string.session_expiry_toast_message)
        } else {
            onEntitled()
        }
    }
}

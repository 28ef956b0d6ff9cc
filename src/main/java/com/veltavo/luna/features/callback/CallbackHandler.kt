package com.veltavo.luna.features.callback

import android.content.Context
import com.veltavo.luna.presentation.viewmodel.CallbackAction

/** Runs the callback that the showing screen gave for an action, if it gave one. */
class CallbackHandler {
    private val callbacks = mutableMapOf<CallbackAction, (Context) -> Unit>()

    fun register(action: CallbackAction, callback: (Context) -> Unit) {
        callbacks[action] = callback
    }

    fun unregister(action: CallbackAction) {
        callbacks.remove(action)
    }

    fun handle(context: Context, action: CallbackAction) {
        callbacks[action]?.invoke(context)
    }
}

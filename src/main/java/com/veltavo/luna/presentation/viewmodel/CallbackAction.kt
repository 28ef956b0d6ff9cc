package com.veltavo.luna.presentation.viewmodel

/** An action that a view asks the showing screen to take. */
sealed class CallbackAction {
    /** Link a TV provider: sign in through one. */
    object LinkTvProvider : CallbackAction()
}

package com.veltavo.player.ui.common.events

import android.view.KeyEvent

/** The user's input on the player's screen: a key, or a click. */
data class UserInputEvent(val input: UserInput)

sealed class UserInput {
    data class Key(val keyEvent: KeyEvent) : UserInput()
    data object Click : UserInput()
}

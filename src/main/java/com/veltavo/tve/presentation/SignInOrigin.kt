package com.veltavo.tve.presentation

/** Where a sign-in was started. */
enum class SignInOrigin {
    DEFAULT_ROW_ITEM,
}

package com.veltavo.player.utils

/** Whether a value is missing or empty. */
fun String?.isNullOrDefault(): Boolean = isNullOrEmpty()

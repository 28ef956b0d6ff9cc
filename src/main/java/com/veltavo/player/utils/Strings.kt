package com.veltavo.player.utils

/** Whether a value is missing or empty. */
fun String?.isNullOrDefault(): Boolean = isNullOrEmpty()

/** Whether a value is present. */
fun Any?.isNotNull(): Boolean = this != null

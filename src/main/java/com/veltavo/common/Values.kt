package com.veltavo.common

/** Whether an optional value was given. */
fun hasValue(value: Any?): Boolean = value != null

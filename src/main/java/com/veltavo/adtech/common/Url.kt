package com.veltavo.adtech.common

/** The address that a beacon is sent to. */
data class Url(val value: String)

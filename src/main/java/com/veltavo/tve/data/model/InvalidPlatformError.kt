package com.veltavo.tve.data.model

/** The app runs on a kind of device that it does not support. */
class InvalidPlatformError(message: String) : Exception(message)

package com.veltavo.adtech.googlepal.nonce

/** Whether Google PAL may keep data on the device, from the user's consent. */
data class ConsentSettings(val allowStorage: Boolean)
